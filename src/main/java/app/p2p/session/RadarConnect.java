/*
 * Keeps one peer-to-peer session to a device that carries audio but no video. connect() opens a
 * PPCS session with bounded retries and, once checkSession() accepts it, starts the notify,
 * command and audio reader threads and posts a success event. handleError() logs write results and
 * calls reconnect() for the remote-close and timeout codes; reconnect() tears down with stopAll()
 * and then runs connect(true) on the calling thread. Every event goes through postEvent(), which
 * marks it type 3 and posts it to the main looper. stopAll() flags and drops the threads, frees
 * the recorder unless a reconnect is running, and starts a BackgroundTask.
 */
package app.p2p.session;

import channel.SocketClient;
import channels.EventPoster;

import dispatch.PostTask;

import media.AudioCapture;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import workers.BackgroundTask;

import app.stream.CommandReaderThread;
import app.stream.NotifyThread;
import app.stream.StreamReaderThread;

import com.p2p.P2PSDK;
import com.p2p.pppp_api.PPCS_APIs;
import com.teldetec.Util.P2PUtil;
import com.teldetec.smart.MainActivity;

import logging.ErrorLogger;

import protocol.ConnectConfig;
import protocol.SessionInfo;

import java.util.HashMap;
import java.util.Map;

public final class RadarConnect implements EventPoster {

    public boolean connected;
    /**
     * Guard for reconnect(); it is set before stopAll() and cleared by connect() once an attempt
     * returns.
     */
    public boolean connecting;
    public String deviceId;
    public SocketClient socket;
    public int retryCount;
    public NotifyThread notifyStreamThread;
    /**
     * Defaults to 0; RadarMessageHandler sets it to -1 before each connect, and a negative value
     * is a PPCS error code.
     */
    public int session;
    public CommandReaderThread commandThread;
    public StreamReaderThread audioThread;
    public AudioCapture audioRecorder;
    /**
     * Per instance, unlike the static config in LiveConnect; it must be set before connect() reads
     * serverString.
     */
    public ConnectConfig config;
    /**
     * Once true, postEvent() drops events, reconnect() returns at once, and stopAll() always frees
     * the recorder.
     */
    public boolean released = false;
    public boolean videoPaused;

    // 错误处理
    public final void handleError(int result) {
        // Non-negative results are only logged as success. Only the remote-close and timeout codes
        // call reconnect(); the invalid-handle and connect-break codes are just logged here.
        if (result >= 0) {
            // 操作成功
            ErrorLogger.log("PPCS_APIs.ERROR_PPCS_SUCCESSFUL");
            return;
        }
        switch (result) {
            case PPCS_APIs.ERROR_PPCS_NOT_INITIALIZED:
                ErrorLogger.log("PPCS_APIs.ERROR_PPCS_NOT_INITIALIZED");
                break;
            case PPCS_APIs.ERROR_PPCS_ALREADY_INITIALIZED:
                ErrorLogger.log("PPCS_APIs.ERROR_PPCS_ALREADY_INITIALIZED");
                break;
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
                // reconnect() runs connect() synchronously, so this call holds the writing thread
                // through every retry, with one 300 ms sleep per failed attempt.
                reconnect(); // 远端关闭会话-12
                ErrorLogger.log("PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_REMOTE");
                break;
            case PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_TIMEOUT:
                reconnect();// 会话超时-13
                ErrorLogger.log("PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_TIMEOUT");
                break;
            case PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_CALLED:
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
        }
    }

    // 重连
    public final void reconnect() {
        // Returning here keeps repeated errors from stacking reconnects and stops reconnecting
        // after release.
        if (connecting || released) return;
        connecting = true;
        // stopAll() runs while connecting is true, so it keeps the recorder unless the connection
        // is released.
        stopAll();
        retryCount = 0;
        connected = false;
        // Runs on the caller's thread and always by server; with maxRetries 3, a device that keeps
        // failing holds the caller for four attempts and 1.2 s of sleeps.
        connect(true);
    }

    public final void postEvent(String eventName, String sn, Object data) {
        // Events after release are dropped; PostTask is posted to the main looper, so it runs on
        // the main thread after this returns.
        if (released) return;
        Map<String, Object> response = new HashMap<>();
        response.put("sn", sn);
        // The type is fixed at 3 for every event from this connection, whatever its state.
        response.put("type",  3);
        response.put("data", data);
        new Handler(Looper.getMainLooper()).post(
                new PostTask(this, eventName,response,24));
    }

    public final CommandReaderThread getCommandThread() {
        // Created lazily; stopAll() clears the field because a Java Thread cannot be started
        // twice, so the first call after a stop yields a new one.
        if (commandThread == null) {
            commandThread = new CommandReaderThread(this);
        }
        return commandThread;
    }

    /**
     * A thread that is still alive only has its stop flag cleared; a null field, as left by
     * stopAll() or the pause route, gets a new StreamReaderThread that is then started. Exceptions
     * are caught and not rethrown.
     */
    public final void startAudioThread() {
        try {
            if (audioThread == null) {
                audioThread = new StreamReaderThread(this);
            }
            audioThread.stopRequested = false;
            if (audioThread == null) {
                audioThread = new StreamReaderThread(this);
            }
            if (!audioThread.isAlive()) {
                if (audioThread == null) {
                    audioThread = new StreamReaderThread(this);
                }
                audioThread.start();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    // 连接设备
    public final void connect(boolean isConnectByServer) {
        // config must be set first. Each failure sleeps 300 ms and calls connect() again, for up
        // to config.maxRetries retries before the failed event.
        String serverData = config.serverString;
        
        // The connect mode is narrowed to a byte, so only its low 8 bits reach the SDK.
        byte lanSearch = (byte) MainActivity.connectMode;
        if (isConnectByServer) {
            session = PPCS_APIs.PPCS_ConnectByServer(config.deviceUid, lanSearch, 0, serverData);
        } else {
            session = PPCS_APIs.PPCS_Connect(config.deviceUid, lanSearch, 0);
        }
        String result = P2PSDK.getP2PErrorMessage(session);
        Log.d("P2PRadarConnect", "设备链接结果：" + result+",session=[" + session + "]");
        // An offline device ends the attempt with no retry.
        if (session == PPCS_APIs.ERROR_PPCS_DEVICE_NOT_ONLINE) {
            connecting = false;
            postEvent("/device/connect/offline",deviceId,new HashMap<>());// 设备断开
        } else {
            // Cleared as soon as an attempt returns, before any sleep or retry below.
            connecting = false;
            if (session < 0) {
                // 连接失败
                P2PUtil.sleepMillis(300L);
                // 重连
                if (retryCount < config.maxRetries) {
                    retryCount++;
                    connect(isConnectByServer);
                } else {
                    postEvent("/device/connect/failed",deviceId,new HashMap<>());// 设备连接失败
                }

            } else {
                // A non-negative handle is still checked; a null SessionInfo is treated like a
                // failed attempt and uses the same retry count.
                SessionInfo sessionInfo = P2PSDK.getInstance().checkSession(session);
                if (sessionInfo == null) {
                    Log.d("P2PRadarConnect", "设备Session无效：" + session);
                    P2PUtil.sleepMillis(300L);
                    // 重连
                    if (retryCount < config.maxRetries) {
                        retryCount++;
                        connect(isConnectByServer);
                    } else {
                        postEvent("/device/connect/failed",deviceId,new HashMap<>());// 设备连接失败
                    }

                } else {
                    Log.d("P2PRadarConnect", "设备链接成功：" + sessionInfo.toString());
                    // Set before the reader threads start, so anything checking connected sees a
                    // live session first.
                    connected = true;

                    // Each thread is started in its own try block, so an exception from one start
                    // does not stop the others or the success event.
                    try {
                        if (notifyStreamThread == null) {
                            notifyStreamThread = new NotifyThread(this);
                        }
                        notifyStreamThread.stopped = false;
                        if (notifyStreamThread == null) {
                            notifyStreamThread = new NotifyThread(this);
                        }
                        if (!notifyStreamThread.isAlive()) {
                            if (notifyStreamThread == null) {
                                notifyStreamThread = new NotifyThread(this);
                            }
                            notifyStreamThread.start();
                        }
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }

                    try {
                        getCommandThread().stopped = false;
                        if (!getCommandThread().isAlive()) {
                            getCommandThread().start();
                        }
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }

                    // Audio reading starts with the connection itself, not on a separate streaming
                    // switch.
                    startAudioThread();

                    // Success is reported only after the notify, command and audio threads are
                    // running.
                    postEvent("/device/connect/success",deviceId,new HashMap<>());// 设备连接成功

                }
            }
        }
    }

    //    释放资源
    public final void stopAll() {

        // 停止保活
        if (notifyStreamThread != null) {
            // Each thread is flagged and its field cleared, so connect() and startAudioThread()
            // later create fresh thread objects.
            notifyStreamThread.stopped = true;
            notifyStreamThread = null;
        }
        // 停止文本接收
        if (commandThread != null) {
            commandThread.stopped = true;
            commandThread = null;
        }
        // 停止音频推送
        if (audioThread!= null) {
            audioThread.stopRequested = true;
            audioThread = null;
        }

        retryCount = 0;// 重置重试计数
        connected = false;// 设备断开
        // During a reconnect that is not a release, the recorder is kept; a plain disconnect or
        // any release frees it.
        if (!connecting || released) {
            // 停止音频录制
            if (audioRecorder != null) {
                audioRecorder.release();
                audioRecorder = null;// a released recorder records no more, so the next talk builds a new one
            }
        }


        // Started on its own thread on every call, whether or not a reconnect follows.
        new Thread(new BackgroundTask(this,8)).start();//释放资源
    }
}
