/*
 * Polls one P2P session for command responses on channel 0 and hands each one to the callback
 * registered under the same uri. The constructor fixes the connection type (mode 1 radar, 2
 * DeviceConnection, 0 live), and run() repeats the same loop for that type. Each pass checks how
 * many bytes are waiting, reads them and appends them to a text buffer. It then cuts off every
 * complete response that ends with the separator string, parses its "uri" field and calls success
 * on the matching MethodResult with the raw text. A response is delivered only if a MethodResult
 * was already put into callbacks under its uri, and setting stopped ends the loop.
 */
package app.stream;

import channel.MethodResult;

import android.util.Log;

import com.p2p.pppp_api.PPCS_APIs;
import com.teldetec.Util.P2PUtil;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.p2p.session.DeviceConnection;
import app.p2p.session.LiveConnect;
import app.p2p.session.RadarConnect;

// 连接后，命令读取线程
public final class CommandReaderThread extends Thread {

    /**
     * Pending MethodResult callbacks keyed by request uri; it is synchronized so it can be filled
     * from other threads while this loop reads it. Each entry is removed when its response
     * arrives, and all remaining entries are discarded without being called when the loop ends.
     */
    public final Map callbacks;
    /**
     * Volatile so a stop set by another thread is seen at the next loop check; the inner parsing
     * loop does not check it, so a batch of complete responses is always finished first.
     */
    public volatile boolean stopped = false;
    /**
     * The connection given to the constructor; run() casts it back according to mode, and each
     * constructor sets both together so they always match.
     */
    public final Object source;
    /**
     * 1 for RadarConnect, 2 for DeviceConnection, 0 for LiveConnect; run() sends any value other
     * than 1 or 2 to the live branch.
     */
    public final int mode;

    // 初始化
    public CommandReaderThread(RadarConnect radarConnect) {
        super();
        this.mode = 1;
        this.source = radarConnect;
        String deviceId = radarConnect.deviceId;
        // Each instance gets its own map, so a callback registered with one thread is never
        // answered by another.
        callbacks = Collections.synchronizedMap(new HashMap());
    }

    // 初始化
    public CommandReaderThread(LiveConnect liveConnect) {
        super();
        this.mode = 0;
        this.source = liveConnect;
        String deviceId = liveConnect.deviceId;
        callbacks = Collections.synchronizedMap(new HashMap());
    }

    // 初始化
    public CommandReaderThread(DeviceConnection deviceConnection) {
        super();
        this.mode = 2;
        this.source = deviceConnection;
        String deviceSn = deviceConnection.recordName;
        callbacks = Collections.synchronizedMap(new HashMap());
    }

    // 实现run方法
    @Override
    public final void run() {
        Object source = this.source;
        Map callbacks = this.callbacks;
        switch (mode) {
            case 1: {
                // Thread.run() with no Runnable target does nothing; the read loop below does the
                // work.
                super.run();
                StringBuilder sb = new StringBuilder();
                // The label lets the inner parsing loop jump straight back to polling once no
                // complete response is left in sb.
                readLoop:
                while (!this.stopped) {
                    // status receives the count of bytes waiting; it starts at 0, so when nothing
                    // is written the read is skipped and the thread sleeps.
                    final int[] status = new int[1];
                    RadarConnect radarConnect = (RadarConnect) source;
                    // The session is reread from the connection on every pass, so a changed
                    // session value is picked up without restarting the thread.
                    int session = radarConnect.session;
                    byte vsLib = (byte) 0;
                    int ret = PPCS_APIs.PPCS_Check_Buffer(session, vsLib, null, status);
                    int bufferSize = status[0];
                    // Both a zero return and a positive count are needed; a failed check or an
                    // empty buffer falls through to the sleep of 100 at the end of the pass.
                    if (ret == 0 && bufferSize > 0) {
                        byte[] buffer = new byte[bufferSize];
                        int[] recvSize = {bufferSize};
                        // Asks for exactly the reported byte count with a timeout argument of 100;
                        // recvSize comes back holding the count actually read.
                        int callbackData = PPCS_APIs.PPCS_Read(radarConnect.session, vsLib, buffer, recvSize, 100);
                        int miniBufferSize = recvSize[0];
                        // Parsed as (error other than time-out) or nothing read, so a time-out
                        // that still delivered bytes is accepted. This continue returns to the
                        // loop top without the sleep.
                        if (callbackData != 0 && callbackData != PPCS_APIs.ERROR_PPCS_TIME_OUT || miniBufferSize <= 0) {
                            continue;
                        }
                        // Decoded with the platform default charset, unlike the live branch, which
                        // uses UTF-8. sb keeps any partial response until the rest of it arrives
                        // in a later read.
                        sb.append(new String(buffer, 0, miniBufferSize));
                        while (true) {
                            // Each response ends with this separator; -1 means the tail of sb is
                            // an incomplete response, so polling resumes, again without the sleep.
                            int length = sb.indexOf("---------------------------------------27cf0785-7697-4251-b80a-6f49592ee32a");
                            if (length == -1) {
                                continue readLoop;
                            }
                            String command = sb.substring(0, length);
                            // 分隔符长度为 75
                            sb.delete(0, length + 75);
                            // Back-to-back separators yield an empty piece, which is skipped
                            // without touching the callbacks.
                            if (command.isEmpty()) {
                                continue;
                            }
                            try {
                                Log.d("RadarCMDThread", "命令结果: " + command);
                                // A response that is not JSON or has no "uri" string throws
                                // JSONException and is dropped, and its callback stays in the map.
                                String uri = new JSONObject(command).getString("uri");
                                // The entry is removed whether or not it exists, so only the first
                                // response for a uri reaches its callback.
                                MethodResult methodResult = (MethodResult) callbacks.get(uri);
                                callbacks.remove(uri);
                                if (methodResult != null) {
                                    // success receives the whole raw JSON text, not the parsed
                                    // object.
                                    methodResult.success(command);
                                }
                            } catch (JSONException e) {
                                e.fillInStackTrace();
                            }
                        }
                    }
                    P2PUtil.sleepMillis(100L);
                }
                // Callbacks still waiting when the loop stops are discarded without being called.
                callbacks.clear();
                break;
            }
            // Same loop as the radar branch, but it reads through DeviceConnection.handle and logs
            // under RecordCMDThread.
            case 2: {
                super.run();
                StringBuilder sb2 = new StringBuilder();
                readLoop:
                while (!this.stopped) {
                    final int[] status2 = new int[1];
                    DeviceConnection deviceConnection = (DeviceConnection) source;
                    int sessionHandle = deviceConnection.handle;
                    byte vsLib = (byte) 0;
                    int ret = PPCS_APIs.PPCS_Check_Buffer(sessionHandle, vsLib, null, status2);
                    int bufferSize = status2[0];
                    if (ret == 0 && bufferSize > 0) {
                        byte[] buffer = new byte[bufferSize];
                        int[] recvSize = {bufferSize};
                        int callbackData = PPCS_APIs.PPCS_Read(deviceConnection.handle, vsLib, buffer, recvSize, 100);
                        int miniBufferSize = recvSize[0];
                        if (callbackData != 0 && callbackData != PPCS_APIs.ERROR_PPCS_TIME_OUT || miniBufferSize <= 0) {
                            continue;
                        }
                        sb2.append(new String(buffer, 0, miniBufferSize));
                        while (true) {
                            int length = sb2.indexOf("---------------------------------------27cf0785-7697-4251-b80a-6f49592ee32a");
                            if (length == -1) {
                                continue readLoop;
                            }
                            String command = sb2.substring(0, length);
                            sb2.delete(0, length + 75);
                            if (command.isEmpty()) {
                                continue;
                            }
                            try {
                                Log.d("RecordCMDThread", "命令结果: " + command);
                                String uri = new JSONObject(command).getString("uri");
                                MethodResult methodResult = (MethodResult) callbacks.get(uri);
                                callbacks.remove(uri);
                                if (methodResult != null) {
                                    methodResult.success(command);
                                }
                            } catch (JSONException e) {
                                e.fillInStackTrace();
                            }
                        }
                    }
                    P2PUtil.sleepMillis(100L);
                }
                callbacks.clear();
                break;
            }
            // Live branch (mode 0): same loop, but it decodes with UTF-8 and sleeps 50 instead of
            // 100 between idle polls.
            default: {
                super.run();
                StringBuilder sb3 = new StringBuilder();
                readLoop:
                while (!this.stopped) {
                    final int[] status3 = new int[1];
                    LiveConnect liveConnect = (LiveConnect) source;
                    int session = liveConnect.session;
                    byte vsLib = (byte) 0;
                    int ret = PPCS_APIs.PPCS_Check_Buffer(session, vsLib, null, status3);
                    int bufferSize = status3[0];
                    if (ret == 0 && bufferSize > 0) {
                        byte[] buffer = new byte[bufferSize];
                        int[] recvSize = {bufferSize};
                        int callbackData = PPCS_APIs.PPCS_Read(liveConnect.session, vsLib, buffer, recvSize, 100);
                        int miniBufferSize = recvSize[0];
                        if (callbackData != 0 && callbackData != PPCS_APIs.ERROR_PPCS_TIME_OUT || miniBufferSize <= 0) {
                            continue;
                        }
                        sb3.append(new String(buffer, 0, miniBufferSize, StandardCharsets.UTF_8));
                        while (true) {
                            int length = sb3.indexOf("---------------------------------------27cf0785-7697-4251-b80a-6f49592ee32a");
                            if (length == -1) {
                                continue readLoop;
                            }
                            String command = sb3.substring(0, length);
                            sb3.delete(0, length + 75);
                            if (command.isEmpty()) {
                                continue;
                            }
                            try {
                                Log.d("LiveCMDThread", "命令结果: " + command);
                                String uri = new JSONObject(command).getString("uri");
                                MethodResult methodResult = (MethodResult) callbacks.get(uri);
                                callbacks.remove(uri);
                                if (methodResult != null) {
                                    methodResult.success(command);
                                }
                            } catch (JSONException e) {
                                e.fillInStackTrace();
                            }
                        }
                    }
                    P2PUtil.sleepMillis(50L);
                }
                callbacks.clear();
                break;
            }
        }
    }
}
