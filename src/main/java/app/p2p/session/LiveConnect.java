/*
 * Keeps one peer-to-peer live session to a device. connect() opens a session through PPCS_APIs
 * with bounded retries and, once the session passes its check, starts the notify, command and
 * image-reply reader threads; setStreaming() starts the video and audio reader threads.
 * sendVideo() writes encoded frames on channel 1, and each write result goes through
 * handleError(), which turns some session-loss codes into reconnect(). State changes reach the
 * other side through postEvent(), which posts a map of sn, type and data to the main looper.
 * stopAll() flags the threads to stop and drops them so the getters build fresh ones, and frees
 * the encoder and recorder unless a reconnect is under way.
 */
package app.p2p.session;

import channel.Messenger;
import channel.SocketClient;
import channels.EventPoster;

import media.AudioCapture;

import dispatch.PostTask;

import codec.CodecHolder;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.stream.CommandReaderThread;
import app.stream.NotifyThread;
import app.stream.ResponseReaderThread;
import app.stream.StreamReaderThread;
import app.stream.VideoStreamThread;

import com.p2p.P2PSDK;
import com.p2p.pppp_api.PPCS_APIs;
import com.teldetec.Util.P2PUtil;
import com.teldetec.smart.MainActivity;

import logging.ErrorLogger;

import protocol.CommandPacket;
import protocol.ConnectConfig;
import protocol.SessionInfo;

import java.util.HashMap;
import java.util.Map;

import video.player.PlayerPlatformView;

public final class LiveConnect implements EventPoster {
    public boolean connected;
    public boolean streaming;
    public final String deviceId;
    public final SocketClient socket;
    /**
     * Number of retries made in the current connect() chain; reconnect() and stopAll() set it back
     * to 0, and connect() compares it against config.maxRetries.
     */
    public int retryCount;
    /**
     * Guard that lets only one reconnect() proceed at a time; reconnect() sets it and connect()
     * clears it once an attempt returns.
     */
    public boolean reconnecting;
    public NotifyThread notifyStreamThread;
    /**
     * Handle from the last connect attempt, -1 before any attempt; a negative value holds the PPCS
     * error code that attempt returned, and sendVideo() writes with whatever value is here.
     */
    public int session = -1;
    public CommandReaderThread commandThread;
    public ResponseReaderThread imageReplyThread;
    public PlayerPlatformView videoSurface;
    public AudioCapture audioRecorder;
    /**
     * Static, so every LiveConnect shares one config and the last assignment wins; it must be set
     * before connect(), whose first step reads serverString from it.
     */
    public static ConnectConfig config;
    /**
     * Once true, postEvent() drops every event, reconnect() returns at once, and stopAll() always
     * frees the encoder and recorder.
     */
    public boolean released = false;
    public boolean videoPaused;
    /**
     * Holds the MediaCodec that stopAll() stops and releases; stopAll() then sets that field to
     * null, so a second stopAll() skips it.
     */
    public final CodecHolder codec;
    public StreamReaderThread audioStreamThread;
    public VideoStreamThread videoStreamThread;
    // 错误处理
    public final void handleError(int result) {
        // Non-negative results count as success and are only logged. Only the invalid-handle,
        // remote-close, timeout and connect-break codes call reconnect(), and they do so before
        // logging; the other listed codes are logged only, and a negative code not listed leaves
        // the switch with nothing logged.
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
                // reconnect() returns at once while a reconnect is already running, so a burst of
                // failing writes starts only one.
                reconnect(); // 无效会话句柄-11
                ErrorLogger.log("PPCS_APIs.ERROR_PPCS_INVALID_SESSION_HANDLE");
                break;
            case PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_REMOTE:
                reconnect(); // 远端关闭会话-12
                ErrorLogger.log("PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_REMOTE");
                break;
            case PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_TIMEOUT:
                reconnect(); // 会话超时-13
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
                reconnect(); // 用户取消连接-19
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
        // Returning here keeps repeated errors from stacking reconnect threads, and stops any
        // reconnect once the session was released.
        if (reconnecting || released) return;
        // Set before stopAll() so that stopAll() sees a reconnect in progress and leaves the
        // encoder, the streaming flag and the recorder in place.
        reconnecting = true;
        stopAll();
        retryCount = 0;
        connected = false;
        // Runs on a new thread because connect() sleeps 300 ms per failed attempt and recurses.
        // The flag is cleared inside connect() on every path.
        new Thread(new ConnectionTask(this, 1)).start();// 重连
    }

    // 发送事件
    public final void sendEvent(String eventName,String sn) {
        // Same as postEvent() with an empty data map.
        postEvent(eventName, sn, new HashMap());
    }
    public final void postEvent(String eventName, String sn, Object data) {
        // Events after release are dropped silently; the type field reads streaming at call time,
        // 1 while streaming and 0 otherwise.
        if (released) return;
        Map<String, Object> response = new HashMap<>();
        response.put("sn", sn);
        response.put("type", streaming ? 1 : 0);
        response.put("data", data);
        // A Handler on the main looper makes the PostTask run on the main thread whatever thread
        // calls this, and only after this method has returned.
        new Handler(Looper.getMainLooper()).post(
                new PostTask(this, eventName,response,23));
    }

    // 发送视频数据
    public final void sendVideo(byte[] videoData,boolean keyFrame) {
        // Frames are dropped while no session is up; connected becomes true only after a session
        // passes checkSession() in connect().
        if (!connected) return;

        // Packet type 0 marks a key frame and 1 any other frame; for example keyFrame=true encodes
        // type 0.
        byte[] packet = new CommandPacket(!keyFrame?1:0,videoData).encode();

        // Video goes on channel 1; a negative result goes to handleError(), which may run
        // reconnect(), including its stopAll(), on the caller's thread.
        int result = PPCS_APIs.PPCS_Write(session, (byte) 1, packet, packet.length);
        handleError(result);
        Log.d("P2PLiveConnect", "视频发送结果:" + P2PSDK.getP2PErrorMessage(result));

    }

    public final CommandReaderThread getCommandThread() {
        // Created lazily. stopAll() sets the field to null because a Java Thread cannot be started
        // twice, so the first call after a stop yields a new, unstarted thread.
        if (commandThread == null) {
            commandThread = new CommandReaderThread(this);
        }
        return commandThread;
    }

    public LiveConnect(Messenger listener, String deviceId) {
        this.deviceId = deviceId;
        // The socket path embeds the device id, e.g. deviceId "A1" gives "/video/live/channel/A1".
        socket = new SocketClient(listener,"/video/live/channel/"+deviceId);
        Log.d("P2PLiveConnect", "创建新的P2PLiveConnect："+ deviceId);
        // Socket messages for this path are handled by a LiveSocketHandler bound to this
        // connection.
        socket.setHandler(new LiveSocketHandler(this));
         codec = new CodecHolder(13);
    }

    public final ResponseReaderThread getImageReplyThread() {
        // Same lazy pattern as getCommandThread(): a field cleared by stopAll() yields a new
        // thread on the next call.
        if (imageReplyThread == null) {
            imageReplyThread = new ResponseReaderThread(this);
        }
        return imageReplyThread;
    }

    public final void setStreaming(boolean streaming) {
        // Only a real change acts; setting the current value again does nothing.
        if (this.streaming != streaming) {
            // The old video and audio threads are flagged and dropped first, so the checks below
            // create new thread objects instead of restarting finished ones.
            stopLoadingThreads();
            // Set before the event so that postEvent() reports the new type, e.g. switching on
            // sends type 1.
            this.streaming = streaming;
            sendEvent("/device/video/loading/start",deviceId);

            // Both reader threads are started on either direction of the change. Any exception is
            // caught here, so setStreaming() never throws, and an exception from the video thread
            // start skips the audio thread start.
            try {
                if (videoStreamThread == null) {
                    videoStreamThread = new VideoStreamThread(this);
                }
                videoStreamThread.stopped = false;
                if (videoStreamThread == null) {
                    videoStreamThread = new VideoStreamThread(this);
                }
                if (!videoStreamThread.isAlive()) {
                    if (videoStreamThread == null) {
                        videoStreamThread = new VideoStreamThread(this);
                    }
                    videoStreamThread.start();
                }
                if (audioStreamThread == null) {
                    audioStreamThread = new StreamReaderThread(this);
                }
                audioStreamThread.stopRequested = false;
                if (audioStreamThread == null) {
                    audioStreamThread = new StreamReaderThread(this);
                }
                if (!audioStreamThread.isAlive()) {
                    if (audioStreamThread == null) {
                        audioStreamThread = new StreamReaderThread(this);
                    }
                    audioStreamThread.start();
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            }

        }
    }


    // 连接设备
    public final void connect(boolean isConnectByServer) {
        // config must be set before this runs. Both branches pass the device uid and the lanSearch
        // byte, and only the by-server branch also passes the server string.
        String serverData = config.serverString;
        
        // The connect mode is narrowed to a byte, so only its low 8 bits reach the SDK.
        byte lanSearch = (byte) MainActivity.connectMode;
        if (isConnectByServer) {
            session = PPCS_APIs.PPCS_ConnectByServer(config.deviceUid, lanSearch, 0, serverData);
        } else {
            session = PPCS_APIs.PPCS_Connect(config.deviceUid, lanSearch, 0);
        }
        // From here session holds a handle when non-negative and an error code when negative.
        String result = P2PSDK.getP2PErrorMessage(session);
        Log.d("P2PLiveConnect", "设备链接结果：" + result+",session=[" + session + "]");
        // An offline device ends the attempt at once, with no retry and an offline event.
        if (session == PPCS_APIs.ERROR_PPCS_DEVICE_NOT_ONLINE) {
            reconnecting = false;
            sendEvent("/device/connect/offline",deviceId);// 设备断开
        } else {
            // Cleared as soon as an attempt returns, before any sleep or retry below.
            reconnecting = false;
            if (session < 0) {
                // 连接失败
                P2PUtil.sleepMillis(300L);
                // 重连
                if (retryCount < config.maxRetries) {
                    // Worked case with maxRetries 3: attempts run at retryCount 0, 1, 2 and 3, so
                    // four attempts and four 300 ms sleeps, 1.2 s in all, pass before the failed
                    // event; each retry adds one stack frame.
                    retryCount++;
                    connect(isConnectByServer);
                } else {
                    sendEvent("/device/connect/failed",deviceId);// 设备连接失败
                }

            } else {
                // A non-negative handle is still checked; a null SessionInfo is treated like a
                // failed attempt and uses the same retry count.
                SessionInfo sessionInfo = P2PSDK.getInstance().checkSession(session);
                if (sessionInfo == null) {
                    Log.d("P2PLiveConnect", "设备Session无效：" + session);
                    P2PUtil.sleepMillis(300L);
                    // 重连
                    if (retryCount < config.maxRetries) {
                        retryCount++;
                        connect(isConnectByServer);
                    } else {
                        sendEvent("/device/connect/failed",deviceId);// 设备连接失败
                    }

                } else {
                    Log.d("P2PLiveConnect", "设备链接成功：" + sessionInfo.toString());
                    // Set before any reader thread starts, so sendVideo() accepts frames from this
                    // point on.
                    connected = true;

                    // Each thread is started in its own try block, so an exception from one start
                    // does not stop the others or the success event. A thread that is still alive
                    // only gets its stop flag cleared and is not started again.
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

                    try {
                        getImageReplyThread().stopped = false;
                        if (!getImageReplyThread().isAlive()) {
                            getImageReplyThread().start();
                        }
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }

                    // Sent only after all three reader threads have been handled.
                    sendEvent("/device/connect/success",deviceId);// 设备连接成功

                }
            }
        }
    }

    /**
     * The threads are only flagged and forgotten, not joined; this returns without waiting for
     * them to exit, and the null fields make the next setStreaming() build new ones.
     */
    public final void stopLoadingThreads() {
        if (videoStreamThread != null) {
            videoStreamThread.stopped = true;
            videoStreamThread = null;
        }
        if (audioStreamThread != null) {
            audioStreamThread.stopRequested = true;
            audioStreamThread = null;
        }
    }

//    释放资源
    public final void stopAll() {

        // 停止保活
        stopLoadingThreads();
        // Each reader thread is flagged and its field cleared, so connect() and the getters later
        // create fresh thread objects.
        if (notifyStreamThread != null) {
            notifyStreamThread.stopped = true;
            notifyStreamThread = null;
        }
        // 停止文本接收
        if (commandThread != null) {
            commandThread.stopped = true;
            commandThread = null;
        }
        // 停止音频接收
        if (imageReplyThread != null) {
            imageReplyThread.stopped = true;
            imageReplyThread = null;
        }

        retryCount = 0;// 重置重试计数
        connected = false;// 设备断开
        // During a reconnect that is not a release, the encoder, the streaming flag and the
        // recorder are left untouched; a plain disconnect or any release frees them.
        if (!reconnecting || released) {
            // 停止视频数据推送
            // 同步释放编解码器资源
            MediaCodec encoder = (MediaCodec) codec.mediaCodec;
            // stop() comes before release() as MediaCodec expects; nulling the field makes a
            // repeated stopAll() skip this block.
            if (encoder != null) {
                encoder.stop();
                encoder.release();
                codec.mediaCodec = null;
            }
            streaming = false;// 设置视频播放停止
            // 停止音频录制
            if (audioRecorder != null) {
                audioRecorder.release();
                audioRecorder = null;// a released recorder records no more, so the next talk builds a new one
            }
        }

        // Runs on every call, reconnect or not, on its own thread; reconnect() starts its own
        // ConnectionTask right after this, and the two threads run independently.
        new Thread(new ConnectionTask(this, 0)).start();//释放资源
    }
}
