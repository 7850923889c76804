/*
 * Dispatches method calls from the channel to one RadarConnect: it sends microphone audio, starts
 * connects and reconnects, pauses and resumes the audio reader, disconnects or releases, and
 * forwards device requests as command packets whose replies are matched by uri in the command
 * thread's callbacks. As a DataSink it also turns recorded audio bytes into recording-data events
 * on the same connection.
 */
package app.p2p.session;

import channel.MessageListener;
import channel.MethodCall;
import channel.MethodResult;

import media.AudioCapture;
import workers.ConnectTask;

import android.media.AudioRecord;
import android.util.Log;

import workers.BackgroundTask;

import com.p2p.P2PSDK;
import com.p2p.pppp_api.PPCS_APIs;
import com.teldetec.smart.MainActivity;

import protocol.CommandPacket;
import protocol.ConnectConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class RadarMessageHandler implements MessageListener, DataSink {
    public final RadarConnect radarConnect;
    public RadarMessageHandler(RadarConnect radarConnect){this.radarConnect=radarConnect;}
    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        // This route alone starts with a slash and takes raw bytes, not JSON; audio goes out as
        // packet type 3 on channel 2, and the caller gets an empty success map whether or not the
        // write worked.
        if ("/socket/audio/send".equals(call.method)) {// 发送语音
            byte[] audioData = (byte[]) call.arguments;
            if (audioData != null) {
                byte[] packet = new CommandPacket(3, audioData).encode();
                int writeResult = PPCS_APIs.PPCS_Write(this.radarConnect.session, (byte) 2, packet, packet.length);

                this.radarConnect.handleError(writeResult);// 处理结果
            }
            Map<String, Object> response = new HashMap<>();
            result.success(response);
            return;
        }

        // Every other method takes arguments that parse to JSON, or none. Routes that read no
        // "params" run without them; the others fail on the null.
        JSONObject body = new JSONObject();
        // The arguments are turned into JSON text and parsed; a parse failure is rethrown
        // unchecked.
        if (call.arguments != null) {
            try {
                body = new JSONObject(MainActivity.toJsonString(call.arguments));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

        }
        body.optInt("type");

        JSONObject params = null;// 初始化为null

        try {
            // A missing or JSON-null params gives null.
            params = body.isNull("params") ? null : body.getJSONObject("params");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }


        // 设备连接指令
        if ("socket/connect".equals(call.method)) {
            // Cleared first so that events flow again after an earlier release.
            this.radarConnect.released =false;
            // 获取sdk版本
            String p2pSDKinfo = PPCS_APIs.PPCS_GetAPIInformation();
            Log.d("P2PRadarConnect","p2pSDKinfo:"+p2pSDKinfo);
            this.radarConnect.config = new ConnectConfig(params);
            // With maxRetries 3, connect() makes at most four attempts before reporting failure.
            this.radarConnect.config.maxRetries =3;
            this.radarConnect.config.reconnectLimit =3;


            this.radarConnect.postEvent("/device/connect/start",this.radarConnect.deviceId,new HashMap<>());
            // 调用P2P初始化
            String serverData = this.radarConnect.config.serverString;
            // Any connect still in progress in the SDK is broken off before initialising.
            PPCS_APIs.PPCS_Connect_Break();
            int initResult = P2PSDK.getInstance().initializeP2P(serverData);
            boolean byServer;
            // Route choice: already initialised gives true, a zero init result takes
            // P2PSDK.AVAILABLE_0x7X_Timeout, and any other result gives false; the value becomes
            // connect()'s isConnectByServer.
            if (initResult == PPCS_APIs.ERROR_PPCS_ALREADY_INITIALIZED) {
                byServer = true;// 已经初始化
            } else {
                if (initResult == 0) {
                    byServer = P2PSDK.AVAILABLE_0x7X_Timeout;// 初始化成功
                } else {
                    byServer = false;
                }
            }
            this.radarConnect.retryCount = 0;
            // Fresh retry count and session before ConnectTask runs the connect on its own thread.
            this.radarConnect.session = -1;
            new Thread(new ConnectTask(this.radarConnect, 4, byServer)).start();// 连接设备

        } else if ("socket/reconnect".equals(call.method)) {
            this.radarConnect.reconnect();

        } else if ("socket/video/paused".equals(call.method)) {
            // 停止音频推送
            if (this.radarConnect.audioThread!= null) {
                // Pausing stops and drops the audio reader, so resuming builds a new one through
                // startAudioThread().
                this.radarConnect.audioThread.stopRequested = true;
                this.radarConnect.audioThread = null;
            }
            this.radarConnect.videoPaused = true;
        } else if ("socket/video/resumed".equals(call.method)) {// 恢复视频传输
            this.radarConnect.startAudioThread();
            this.radarConnect.videoPaused = false;
        } else if ("socket/disconnect".equals(call.method)) {// 断开连接
            // 释放资源
            this.radarConnect.stopAll();

            Map<String, Object> mapData = new HashMap<>();
            mapData.put("res", 1);
            result.success(mapData);
        } else if ("socket/release".equals(call.method)) {
            // Set before stopAll(), so stopAll() frees the recorder and postEvent() drops all
            // later events.
            this.radarConnect.released = true;
            this.radarConnect.stopAll();
            Map<String, Object> mapData = new HashMap<>();
            mapData.put("res", 1);
            result.success(mapData);

        } else if ("/request/device/info".equals(call.method)) {

            // 麦克风控制
            try {
                // Only the "/audio/talk" uri touches the microphone; param.type 1 starts recording
                // and any other type stops it.
                if ((params.getString("uri").equals("/audio/talk"))) {
            if (params.getJSONObject("param").getInt("type") == 1) {
                int sampleRate =   params.getJSONObject("param").getInt("sampleRate");
                int bitWidth =   params.getJSONObject("param").getInt("bitWidth");
                // 开启录制
                if (this.radarConnect.audioRecorder == null) {
                    // The recorder is built once and then reused, so sampleRate and bitWidth only
                    // take effect on first creation; its sink is a new handler on the same
                    // RadarConnect, so recorded bytes arrive at write().
                    this.radarConnect.audioRecorder = new AudioCapture(sampleRate, bitWidth, new RadarMessageHandler(this.radarConnect));
                }
                this.radarConnect.audioRecorder.running = true;
                // Recording starts on a background thread only if AudioCapture produced an
                // AudioRecord.
                if (this.radarConnect.audioRecorder.audioRecord != null) {
                    new Thread(new BackgroundTask(this.radarConnect.audioRecorder, 7)).start();// 开始录制
                }
            } else if (this.radarConnect.audioRecorder != null) {
                // running is cleared, and AudioRecord.stop() is only called on a record in the
                // initialised state.
                this.radarConnect.audioRecorder.running = false;
                // 停止录制
                if (this.radarConnect.audioRecorder.audioRecord != null && ((AudioRecord)this.radarConnect.audioRecorder.audioRecord).getState() == AudioRecord.STATE_INITIALIZED) {
                    ((AudioRecord)this.radarConnect.audioRecorder.audioRecord).stop();
                }
            }
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            // The pending result is stored under its uri before the write, so a reply read by the
            // command thread can find it; an empty uri returns with nothing sent or answered.
            String uri=null;
            try {
                uri = params.getString("uri");
                if (uri.isEmpty()) {
                    return;
                }
                this.radarConnect.getCommandThread().callbacks.put(uri, result);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            byte nChannel = 0;
            // org.json escapes slashes, so "\/" is turned back into "/", e.g.
            // {"uri":"\/audio\/talk"} is sent as {"uri":"/audio/talk"}; the packet has type 4 and
            // goes on channel 0.
            byte[] packet = new CommandPacket(4, params.toString().replace("\\/", "/").getBytes()).encode();

            int result2 = PPCS_APIs.PPCS_Write(this.radarConnect.session, (byte) 0, packet, packet.length);

            this.radarConnect.handleError(result2);// 处理结果
            // On a failed write the stored result is taken back and answered here with code 1;
            // after a good write the reply comes later through the stored callback.
            if (result2<0) {
                this.radarConnect.getCommandThread().callbacks.remove(uri);

                result.success("{\"code\":1," +
                        "\"msg\":\"命令请求发送失败\"}");
            }
            Log.d("P2PRadarConnect", "命令通道:" + nChannel + ",请求参数:" + params.toString().replace("\\/", "/") + "发送结果:" + P2PSDK.getP2PErrorMessage(result2));


        } else {

            result.notImplemented();
        }

    }

    @Override
    public void write(byte[] bytes) {
        // Each chunk of recorded audio is posted as the data of a recording-data event for this
        // device.
        this.radarConnect.postEvent("/device/recording/data",this.radarConnect.deviceId,bytes);
    }
}
