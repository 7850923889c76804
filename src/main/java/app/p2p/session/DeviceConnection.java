/*
 * Manages one peer-to-peer session with a device through the PPCS library. connect opens the
 * session and retries up to the configured count. On success it starts the command and notify
 * reader threads and posts a success event; otherwise it posts an offline or failed event.
 * setStreaming switches streamingActive between stopThread and startThread, which stop and start
 * the video and audio reader threads. Every event goes through postEvent, which posts a map of sn,
 * a type flag taken from streamingActive, and data to the main looper. handleConnectionErrorCode
 * logs error codes, and for two session-closed codes it tears the session down and reconnects
 * through the server.
 */
package app.p2p.session;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import workers.BackgroundTask;

import app.stream.CommandReaderThread;
import app.stream.NotifyThread;
import app.stream.RecordVideoThread;
import app.stream.StreamReaderThread;

import com.p2p.P2PSDK;
import com.p2p.pppp_api.PPCS_APIs;
import com.teldetec.Util.P2PUtil;
import com.teldetec.smart.MainActivity;

import protocol.ConnectConfig;
import protocol.SessionInfo;

import dispatch.PostTask;

import java.util.HashMap;

import logging.ErrorLogger;

import channel.SocketClient;
import channels.EventPoster;

import video.player.PlayerPlatformView;

/**
 * P2P设备连接管理
 */
public final class DeviceConnection implements EventPoster {

    /**
     * Set true once connect has a valid session; disconnect and the reconnect path in
     * handleConnectionErrorCode clear it.
     */
    public boolean started;

    /**
     * Raw result of the last connect call, so it holds a negative error code after a failed
     * attempt.
     */
    public int handle;
    /**
     * Retries used in the current connect sequence, compared with device.maxRetries; disconnect
     * resets it to 0.
     */
    public int reconnectAttempts;
    /**
     * Stops handleConnectionErrorCode from starting a second reconnect while one is running;
     * connect clears it after the connect call unless the device was reported offline.
     */
    public boolean reconnecting;
    /**
     * Sent as type 1 or 0 in every event; setStreaming changes it and disconnect clears it.
     */
    public boolean streamingActive;
    /**
     * While true, postEvent drops all events and the session-closed cases in
     * handleConnectionErrorCode do not reconnect.
     */
    public boolean disconnectPending;
    public boolean paused;
    public boolean playing;
    public boolean recording;

    public SocketClient videoSender;
    /**
     * Each reader thread is created lazily; disconnect or stopThread sets its stop flag and drops
     * the reference, so the next start builds a new instance.
     */
    public RecordVideoThread videoStreamThread;
    public StreamReaderThread audioStreamThread;
    public NotifyThread notifyStreamThread;
    public CommandReaderThread commandThread;

    public PlayerPlatformView videoSurface;

    /**
     * Sent as the "sn" value of every event this connection posts.
     */
    public String recordName;
    /**
     * Supplies deviceUid, serverString and maxRetries to connect.
     */
    public ConnectConfig device;

    /**
     * Creates the command reader on first use. Because disconnect nulls the field, a reconnect
     * gets a new thread, since a Java thread can be started only once.
     */
    public final CommandReaderThread getCommandThread() {
        if (this.commandThread == null) {
            this.commandThread = new CommandReaderThread(this);
        }
        return this.commandThread;
    }

    /**
     * Any non-negative code counts as success and is only logged. Listed negative codes are logged
     * by name. Codes matching neither switch return without logging.
     */
    public final void handleConnectionErrorCode(int code) {
        if (code >= 0) {
            ErrorLogger.log("PPCS_APIs.ERROR_PPCS_SUCCESSFUL");
            return;
        }
        switch (code) {
            case PPCS_APIs.ERROR_PPCS_ALREADY_INITIALIZED:
                ErrorLogger.log("PPCS_APIs.ERROR_PPCS_ALREADY_INITIALIZED");
                break;
            case PPCS_APIs.ERROR_PPCS_NOT_INITIALIZED:
                ErrorLogger.log("PPCS_APIs.ERROR_PPCS_NOT_INITIALIZED");
                break;
            default:
                switch (code) {
                    case PPCS_APIs.ERROR_PPCS_TIME_OUT:
                        ErrorLogger.log("PPCS_APIs.ERROR_PPCS_TIME_OUT");
                        break;
                    case PPCS_APIs.ERROR_PPCS_INVALID_ID:
                        ErrorLogger.log("PPCS_APIs.ERROR_PPCS_INVALID_ID");
                        break;
                    case PPCS_APIs.ERROR_PPCS_INVALID_PARAMETER:
                        ErrorLogger.log("PPCS_APIs.ERROR_PPCS_INVALID_PARAMETER");
                        break;
                    case PPCS_APIs.ERROR_PPCS_DEVICE_NOT_ONLINE:
                        ErrorLogger.log("PPCS_APIs.ERROR_PPCS_DEVICE_NOT_ONLINE");
                        break;
                    case PPCS_APIs.ERROR_PPCS_FAIL_TO_RESOLVE_NAME:
                        ErrorLogger.log("PPCS_APIs.ERROR_PPCS_FAIL_TO_RESOLVE_NAME");
                        break;
                    case PPCS_APIs.ERROR_PPCS_INVALID_PREFIX:
                        ErrorLogger.log("PPCS_APIs.ERROR_PPCS_INVALID_PREFIX");
                        break;
                    case PPCS_APIs.ERROR_PPCS_ID_OUT_OF_DATE:
                        ErrorLogger.log("PPCS_APIs.ERROR_PPCS_ID_OUT_OF_DATE");
                        break;
                    case PPCS_APIs.ERROR_PPCS_NO_RELAY_SERVER_AVAILABLE:
                        ErrorLogger.log("PPCS_APIs.ERROR_PPCS_NO_RELAY_SERVER_AVAILABLE");
                        break;
                    case PPCS_APIs.ERROR_PPCS_INVALID_SESSION_HANDLE:
                        ErrorLogger.log("PPCS_APIs.ERROR_PPCS_INVALID_SESSION_HANDLE");
                        break;
                    case PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_REMOTE:
                        ErrorLogger.log("PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_REMOTE");
                        break;
                    case PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_TIMEOUT:
                        // 会话超时：断开后通过服务器重新连接
                        if (!this.reconnecting && !this.disconnectPending) {
                            // reconnecting is set before disconnect, so any further call reaching
                            // this case while the reconnect runs is skipped.
                            this.reconnecting = true;
                            disconnect();
                            this.reconnectAttempts = 0;
                            this.started = false;
                            // Reconnects through the server with PPCS_ConnectByServer on the
                            // calling thread, so this call blocks for the whole retry sequence,
                            // including its 300 ms sleeps.
                            connect(true);
                        }
                        ErrorLogger.log("PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_TIMEOUT");
                        break;
                    case PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_CALLED:
                        // A session closed by a local close call triggers the same teardown and
                        // server reconnect as a timeout.
                        if (!this.reconnecting && !this.disconnectPending) {
                            this.reconnecting = true;
                            disconnect();
                            this.reconnectAttempts = 0;
                            this.started = false;
                            connect(true);
                        }
                        ErrorLogger.log("PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_CALLED");
                        break;
                    case PPCS_APIs.ERROR_PPCS_REMOTE_SITE_BUFFER_FULL:
                        ErrorLogger.log("PPCS_APIs.ERROR_PPCS_REMOTE_SITE_BUFFER_FULL");
                        break;
                    case PPCS_APIs.ERROR_PPCS_USER_LISTEN_BREAK:
                        ErrorLogger.log("PPCS_APIs.ERROR_PPCS_USER_LISTEN_BREAK");
                        break;
                    case PPCS_APIs.ERROR_PPCS_MAX_SESSION:
                        ErrorLogger.log("PPCS_APIs.ERROR_PPCS_MAX_SESSION");
                        break;
                    case PPCS_APIs.ERROR_PPCS_UDP_PORT_BIND_FAILED:
                        ErrorLogger.log("PPCS_APIs.ERROR_PPCS_UDP_PORT_BIND_FAILED");
                        break;
                    case PPCS_APIs.ERROR_PPCS_USER_CONNECT_BREAK:
                        ErrorLogger.log("PPCS_APIs.ERROR_PPCS_USER_CONNECT_BREAK");
                        break;
                    case PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_INSUFFICIENT_MEMORY:
                        ErrorLogger.log("PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_INSUFFICIENT_MEMORY");
                        break;
                    case PPCS_APIs.ERROR_PPCS_INVALID_APILICENSE:
                        ErrorLogger.log("PPCS_APIs.ERROR_PPCS_INVALID_APILICENSE");
                        break;
                    case PPCS_APIs.ERROR_PPCS_FAIL_TO_CREATE_THREAD:
                        ErrorLogger.log("PPCS_APIs.ERROR_PPCS_FAIL_TO_CREATE_THREAD");
                        break;
                    case PPCS_APIs.ERROR_PPCS_INVALID_DSK:
                        ErrorLogger.log("PPCS_APIs.ERROR_PPCS_INVALID_DSK");
                        break;
                    case PPCS_APIs.ERROR_PPCS_FAILED_TO_CONNECT_TCP_RELAY:
                        ErrorLogger.log("PPCS_APIs.ERROR_PPCS_FAILED_TO_CONNECT_TCP_RELAY");
                        break;
                    case PPCS_APIs.ERROR_PPCS_INVALID_RELAY_ADDR:
                        ErrorLogger.log("PPCS_APIs.ERROR_PPCS_INVALID_RELAY_ADDR");
                        break;
                    // Negative codes not listed above end here without a log entry.
                    default:
                        return;
                }
        }
    }

    /**
     * Posts an event whose data is an empty map.
     */
    public final void dispatchEvent(String path, String sn) {
        postEvent(path, sn, new HashMap());
    }

    /**
     * The map is built at call time. For example, with recordName "A" and streaming on, the main
     * thread later receives the path with {sn: "A", type: 1, data}.
     */
    public final void postEvent(String path, String sn, Object data) {
        if (this.disconnectPending) {
            return;
        }
        HashMap hashMap = new HashMap();
        hashMap.put("sn", sn);
        hashMap.put("type", Integer.valueOf(this.streamingActive ? 1 : 0));
        hashMap.put("data", data);
        // 在主线程上派发事件
        new Handler(Looper.getMainLooper()).post(new PostTask(this, path, hashMap, 25));
    }

    /**
     * If the state already matches, it only posts loading-start and leaves the threads alone.
     * Otherwise it stops the current readers first, then creates new ones after streamingActive
     * holds its new value.
     */
    public final void setStreaming(boolean enabled) {
        if (this.streamingActive == enabled) {
            dispatchEvent("/device/video/loading/start", this.recordName);
            return;
        }
        stopThread();
        this.streamingActive = enabled;
        startThread();
    }

    /**
     * Blocking connect. Each failure sleeps 300 ms and calls connect again until reconnectAttempts
     * reaches device.maxRetries. For example, with maxRetries 3 and a count of 0, there are four
     * connect calls and four sleeps before the failed event.
     */
    public final void connect(boolean useServer) {
        int result;
        Log.d("P2PRecordConnect", "p2pSDKinfo:" + PPCS_APIs.PPCS_GetAPIInformation());
        // MainActivity.connectMode is narrowed to a byte and passed as the second argument to both
        // connect variants.
        byte lanSearch = (byte) MainActivity.connectMode;
        if (useServer) {
            result = PPCS_APIs.PPCS_ConnectByServer(this.device.deviceUid, lanSearch, 0, this.device.serverString);
        } else {
            result = PPCS_APIs.PPCS_Connect(this.device.deviceUid, lanSearch, 0);
        }
        this.handle = result;
        String sn = this.recordName;
        // An offline device is reported at once, with no retry, and the method returns before
        // reconnecting is cleared.
        if (result == PPCS_APIs.ERROR_PPCS_DEVICE_NOT_ONLINE) {
            dispatchEvent("/device/connect/offline", sn);
            return;
        }
        this.reconnecting = false;
        // 连接失败时按配置的次数重试
        if (result < 0) {
            P2PUtil.sleepMillis(300L);
            ConnectConfig provider = this.device;
            int maxAttempts = provider.maxRetries;
            // The offline check has already returned, so any other negative result uses the retry
            // budget here.
            if (this.reconnectAttempts < maxAttempts) {
                this.reconnectAttempts++;
                connect(useServer);
                return;
            } else {
                dispatchEvent("/device/connect/failed", sn);
                return;
            }
        }
        // A non-negative result must still pass checkSession. A null session uses the same retry
        // counter and limit as a connect error.
        SessionInfo session = P2PSDK.getInstance().checkSession(this.handle);
        if (session == null) {
            Log.d("P2PRecordConnect", "\u8bbe\u5907Session\u65e0\u6548\uff1a" + this.handle);
            P2PUtil.sleepMillis(300L);
            ConnectConfig service = this.device;
            int maxAttempts2 = service.maxRetries;
            if (this.reconnectAttempts < maxAttempts2) {
                this.reconnectAttempts++;
                connect(useServer);
                return;
            } else {
                dispatchEvent("/device/connect/failed", sn);
                return;
            }
        }
        Log.d("P2PRecordConnect", "\u8bbe\u5907\u94fe\u63a5\u6210\u529f\uff1a" + session.toString());
        // started is set before the reader threads start, and the threads receive this connection.
        this.started = true;
        try {
            // The stop flag is cleared before the isAlive check, so a reader that is still running
            // carries on, and one that is not alive gets started.
            getCommandThread().stopped = false;
            if (!getCommandThread().isAlive()) {
                getCommandThread().start();
            }
        } catch (Exception e) {
            // Any exception from starting the command thread is caught, so the notify thread and
            // the success event still follow.
            e.fillInStackTrace();
        }
        try {
            // The notify thread follows the same pattern: it is created if absent, its stop flag
            // is cleared, and it is started if not alive.
            if (this.notifyStreamThread == null) {
                this.notifyStreamThread = new NotifyThread(this);
            }
            this.notifyStreamThread.stopped = false;
            if (this.notifyStreamThread == null) {
                this.notifyStreamThread = new NotifyThread(this);
            }
            if (!this.notifyStreamThread.isAlive()) {
                if (this.notifyStreamThread == null) {
                    this.notifyStreamThread = new NotifyThread(this);
                }
                this.notifyStreamThread.start();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        // The success event is posted only after both reader threads were handed their start.
        dispatchEvent("/device/connect/success", sn);
    }

    /**
     * Posts loading-stop, then prepares the video and then the audio reader: each is created if
     * absent, its stop flag is cleared, and it is started if not alive. Both share one try, so an
     * exception on the video thread skips the audio thread.
     */
    public final void startThread() {
        dispatchEvent("/device/video/loading/stop", this.recordName);
        try {
            if (this.videoStreamThread == null) {
                this.videoStreamThread = new RecordVideoThread(this);
            }
            this.videoStreamThread.stopped = false;
            if (this.videoStreamThread == null) {
                this.videoStreamThread = new RecordVideoThread(this);
            }
            if (!this.videoStreamThread.isAlive()) {
                if (this.videoStreamThread == null) {
                    this.videoStreamThread = new RecordVideoThread(this);
                }
                this.videoStreamThread.start();
            }
            if (this.audioStreamThread == null) {
                this.audioStreamThread = new StreamReaderThread(this);
            }
            this.audioStreamThread.stopRequested = false;
            if (this.audioStreamThread == null) {
                this.audioStreamThread = new StreamReaderThread(this);
            }
            if (!this.audioStreamThread.isAlive()) {
                if (this.audioStreamThread == null) {
                    this.audioStreamThread = new StreamReaderThread(this);
                }
                this.audioStreamThread.start();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Signals all four readers to stop through their flags without waiting for them. It drops
     * their references so later starts build fresh threads, and resets the retry count and the
     * state flags.
     */
    public final void disconnect() {
        RecordVideoThread recordVideoThread = this.videoStreamThread;
        if (recordVideoThread != null) {
            recordVideoThread.stopped = true;
            this.videoStreamThread = null;
        }
        StreamReaderThread streamReaderThread = this.audioStreamThread;
        if (streamReaderThread != null) {
            streamReaderThread.stopRequested = true;
            this.audioStreamThread = null;
        }
        CommandReaderThread commandReaderThread = this.commandThread;
        if (commandReaderThread != null) {
            commandReaderThread.stopped = true;
            this.commandThread = null;
        }
        NotifyThread notifyThread = this.notifyStreamThread;
        if (notifyThread != null) {
            notifyThread.stopped = true;
            this.notifyStreamThread = null;
        }
        this.reconnectAttempts = 0;
        this.started = false;
        this.streamingActive = false;
        // The remaining teardown runs as a BackgroundTask on a new thread, so disconnect returns
        // without waiting for it.
        new Thread(new BackgroundTask(this, 9)).start();
    }

    /**
     * Stops only the video and audio readers; the command and notify threads keep running, so
     * streaming can be toggled without closing the session.
     */
    public final void stopThread() {
        RecordVideoThread recordVideoThread = this.videoStreamThread;
        if (recordVideoThread != null) {
            recordVideoThread.stopped = true;
            this.videoStreamThread = null;
        }
        StreamReaderThread streamReaderThread = this.audioStreamThread;
        if (streamReaderThread != null) {
            streamReaderThread.stopRequested = true;
            this.audioStreamThread = null;
        }
    }
}
