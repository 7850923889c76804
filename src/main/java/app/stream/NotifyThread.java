/*
 * Reads device notifications from channel 5 of one P2P session and delivers each one to the main
 * thread as a TaskRunnable. The constructor fixes the connection type (mode 1 radar, 2
 * DeviceConnection, 0 live), and run() loops until stopped. Each pass waits for data, drains
 * exactly the byte count reported by the buffer check, decodes the bytes to text, splits the text
 * on the separator string and posts every non-empty piece through a Handler on the main looper.
 * Radar waits for connected and DeviceConnection waits for started before polling; the live branch
 * polls right away.
 */
package app.stream;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.p2p.pppp_api.PPCS_APIs;
import com.teldetec.Util.P2PUtil;

import java.io.ByteArrayOutputStream;

import app.p2p.session.DeviceConnection;
import app.p2p.session.LiveConnect;
import app.p2p.session.RadarConnect;
import app.async.TaskRunnable;

// 连接后，通知读取线程
public final class NotifyThread extends Thread {

    /**
     * Read buffer reused across batches; it only grows, to the largest pending count seen so far,
     * and only this thread touches it.
     */
    public byte[] buffer;
    /**
     * Set from the connection's deviceId, or from recordName for a DeviceConnection; run() itself
     * never reads it.
     */
    public final String deviceUid;
    /**
     * Bound to the main looper, so every notification is handled on the main thread in the order
     * it was posted.
     */
    public final Handler handler;
    /**
     * Volatile so another thread can end the loop; a batch already being read is still finished
     * and posted.
     */
    public volatile boolean stopped = false;
    public final Object source;
    /**
     * 1 for RadarConnect, 2 for DeviceConnection, 0 for LiveConnect; it selects the cast of
     * source, and any other value runs the live branch.
     */
    public final int mode;

    // 实现构造方法
    public NotifyThread(RadarConnect radarConnect) {
        super();
        this.mode = 1;
        this.handler = new Handler(Looper.getMainLooper());
        this.source = radarConnect;
        deviceUid = radarConnect.deviceId;
    }

    // 实现构造方法
    public NotifyThread(LiveConnect liveConnect) {
        super();
        this.mode = 0;
        this.handler = new Handler(Looper.getMainLooper());
        this.source = liveConnect;
        deviceUid = liveConnect.deviceId;
    }

    // 实现构造方法
    public NotifyThread(DeviceConnection deviceConnection) {
        super();
        this.mode = 2;
        this.handler = new Handler(Looper.getMainLooper());
        this.source = deviceConnection;
        deviceUid = deviceConnection.recordName;
    }

    @Override
    public final void run() {
        Handler handler = this.handler;
        Object source = this.source;
        switch (this.mode) {
            case 1: {
                super.run();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                while (!this.stopped) {
                    RadarConnect radarConnect = (RadarConnect) source;
                    // Until the radar reports connected, the thread only sleeps 1000 between
                    // checks and reads nothing.
                    if (!radarConnect.connected) {
                        P2PUtil.sleepMillis(1000L);
                        continue;
                    }
                    final int[] status = new int[1];
                    int session = radarConnect.session;
                    byte channel = (byte) 5;
                    // The return code is ignored and only status[0] is used; it starts at 0, so a
                    // check that writes nothing counts as no data and leads to the sleep of 100.
                    PPCS_APIs.PPCS_Check_Buffer(session, channel, null, status);
                    int remaining = status[0];
                    if (remaining == 0) {
                        P2PUtil.sleepMillis(100L);
                        continue;
                    }
                    // Reallocated only when too small; e.g. a 512-byte buffer is reused for a
                    // 300-byte batch but replaced for a 600-byte one.
                    if (this.buffer == null || this.buffer.length < remaining) {
                        this.buffer = new byte[remaining];
                    }
                    // 读到剩余长度为 0 或出错为止
                    boolean readCompleted = false;
                    while (!readCompleted) {
                        final int[] recvSize = {remaining};
                        int readSession = radarConnect.session;
                        // Each blocking read (timeout -1) asks for the bytes still missing. E.g.
                        // with 300 pending, a first read of 200 leaves 100, and the next read asks
                        // for 100. An invalid-prefix or invalid-handle error, or a zero-byte read,
                        // ends the batch with whatever was gathered.
                        int ret = PPCS_APIs.PPCS_Read(readSession, channel, this.buffer, recvSize, -1);
                        int readSize = recvSize[0];
                        if (ret != PPCS_APIs.ERROR_PPCS_INVALID_PREFIX && ret != PPCS_APIs.ERROR_PPCS_INVALID_SESSION_HANDLE && readSize > 0) {
                            try {
                                os.write(this.buffer, 0, readSize);
                            } catch (Exception exp) {
                                exp.printStackTrace();
                            }
                            remaining -= readSize;
                            if (remaining != 0) {
                                continue;
                            }
                        }
                        readCompleted = true;
                    }
                    // Decoded with the platform default charset; a batch that read nothing leaves
                    // os empty, and the loop simply polls again.
                    String notifyString = os.toString();
                    if (notifyString.isEmpty()) {
                        continue;
                    }
                    Log.d("RadarNotifyThread", "设备通知" + notifyString);
                    // Text is split one batch at a time: anything after the last separator is
                    // posted as a message of its own, and nothing carries over to the next batch.
                    // split drops trailing empty strings, and empty pieces between adjacent
                    // separators are skipped below.
                    String[] split = notifyString.split("---------------------------------------27cf0785-7697-4251-b80a-6f49592ee32a");
                    for (String message : split) {
                        if (!message.isEmpty()) {
                            // 14 is passed for radar and device notifications and 13 for live.
                            handler.post(new TaskRunnable(this, message, 14, false));
                        }
                    }
                    // Reset only after a batch is posted, so the next batch starts from an empty
                    // stream.
                    os.reset();
                }
                break;
            }
            // Same loop as the radar branch, reading through DeviceConnection.handle and posting
            // with 14 as well.
            case 2: {
                super.run();
                ByteArrayOutputStream os2 = new ByteArrayOutputStream();
                while (!this.stopped) {
                    DeviceConnection deviceConnection = (DeviceConnection) source;
                    // started plays the role that connected plays for radar: until it is true, the
                    // loop sleeps 1000 and reads nothing.
                    if (!deviceConnection.started) {
                        P2PUtil.sleepMillis(1000L);
                        continue;
                    }
                    final int[] status2 = new int[1];
                    int sessionHandle = deviceConnection.handle;
                    byte channel = (byte) 5;
                    PPCS_APIs.PPCS_Check_Buffer(sessionHandle, channel, null, status2);
                    int remaining2 = status2[0];
                    if (remaining2 == 0) {
                        P2PUtil.sleepMillis(100L);
                        continue;
                    }
                    if (this.buffer == null || this.buffer.length < remaining2) {
                        this.buffer = new byte[remaining2];
                    }
                    boolean readCompleted2 = false;
                    while (!readCompleted2) {
                        final int[] recvSize2 = {remaining2};
                        int readHandle = deviceConnection.handle;
                        int ret2 = PPCS_APIs.PPCS_Read(readHandle, channel, this.buffer, recvSize2, -1);
                        int readSize2 = recvSize2[0];
                        if (ret2 != PPCS_APIs.ERROR_PPCS_INVALID_PREFIX && ret2 != PPCS_APIs.ERROR_PPCS_INVALID_SESSION_HANDLE && readSize2 > 0) {
                            try {
                                os2.write(this.buffer, 0, readSize2);
                            } catch (Exception exp2) {
                                exp2.printStackTrace();
                            }
                            remaining2 -= readSize2;
                            if (remaining2 != 0) {
                                continue;
                            }
                        }
                        readCompleted2 = true;
                    }
                    final String notifyString2 = os2.toString();
                    if (notifyString2.isEmpty()) {
                        continue;
                    }
                    Log.d("RecordNotifyThread", "设备通知" + notifyString2);
                    String[] split2 = notifyString2.split("---------------------------------------27cf0785-7697-4251-b80a-6f49592ee32a");
                    for (String message2 : split2) {
                        if (!message2.isEmpty()) {
                            handler.post(new TaskRunnable(this, message2, 14, false));
                        }
                    }
                    os2.reset();
                }
                break;
            }
            // Live branch: there is no connection flag to wait on, so polling starts at once, and
            // messages are posted with 13 instead of 14.
            default: {
                super.run();
                ByteArrayOutputStream os3 = new ByteArrayOutputStream();
                while (!this.stopped) {
                    final int[] status3 = new int[1];
                    LiveConnect liveConnect = (LiveConnect) source;
                    int session = liveConnect.session;
                    byte channel = (byte) 5;
                    PPCS_APIs.PPCS_Check_Buffer(session, channel, null, status3);
                    int remaining3 = status3[0];
                    if (remaining3 == 0) {
                        P2PUtil.sleepMillis(100L);
                        continue;
                    }
                    if (this.buffer == null || this.buffer.length < remaining3) {
                        this.buffer = new byte[remaining3];
                    }
                    boolean readCompleted3 = false;
                    while (!readCompleted3) {
                        final int[] recvSize3 = {remaining3};
                        int readSession = liveConnect.session;
                        int ret3 = PPCS_APIs.PPCS_Read(readSession, channel, this.buffer, recvSize3, -1);
                        int readSize3 = recvSize3[0];
                        if (ret3 != PPCS_APIs.ERROR_PPCS_INVALID_PREFIX && ret3 != PPCS_APIs.ERROR_PPCS_INVALID_SESSION_HANDLE && readSize3 > 0) {
                            try {
                                os3.write(this.buffer, 0, readSize3);
                            } catch (Exception exp3) {
                                exp3.printStackTrace();
                            }
                            remaining3 -= readSize3;
                            if (remaining3 != 0) {
                                continue;
                            }
                        }
                        readCompleted3 = true;
                    }
                    final String notifyString3 = os3.toString();
                    if (notifyString3.isEmpty()) {
                        continue;
                    }
                    Log.d("LiveNotifyThread", "设备通知" + notifyString3);
                    String[] split3 = notifyString3.split("---------------------------------------27cf0785-7697-4251-b80a-6f49592ee32a");
                    for (String message3 : split3) {
                        if (!message3.isEmpty()) {
                            handler.post(new TaskRunnable(this, message3, 13, false));
                        }
                    }
                    os3.reset();
                }
                break;
            }
        }
    }
}
