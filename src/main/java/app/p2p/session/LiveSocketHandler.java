/*
 * Dispatches method-channel calls on their method string to a live P2P session. Audio and video
 * send calls carry raw bytes. Audio is wrapped in a CommandPacket and written straight to the
 * session handle, while video frames go through the session's MediaCodec encoder and each encoded
 * output is passed to sendVideo. All other calls carry JSON whose "params" object drives connect,
 * teardown, stream switching, snapshots, recording and device requests. Device requests register
 * the MethodResult with a reply thread before writing, so the answer comes later unless the write
 * fails. As a DataSink it also forwards captured audio as events.
 */
package app.p2p.session;

import channel.MessageListener;
import channel.MethodCall;
import channel.MethodResult;

import media.AudioCapture;
import workers.ConnectTask;

import protocol.CommandPacket;
import protocol.ConnectConfig;

import video.player.PlayerPlatformView;
import video.player.VideoPlayerSurface;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.util.Log;
import android.view.View;

import com.p2p.P2PSDK;
import com.p2p.pppp_api.PPCS_APIs;
import com.teldetec.smart.MainActivity;

import java.nio.ByteBuffer;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes calls by the string in call.method to the P2P session, the encoder and the player surfaces;
 * also serves as the DataSink handed to AudioCapture.
 */
public final class LiveSocketHandler implements MessageListener ,DataSink{


    /**
     * Routes read and change this session's shared state: the handle, the connected and released
     * flags, the codec, the surfaces and the audio recorder.
     */
    public final LiveConnect session;

    public LiveSocketHandler(LiveConnect session){
        this.session = session;
    }
    
    /**
     * This is the sink handed to AudioCapture in the /audio/talk route; the bytes go out as an
     * event tagged with the device id, not through PPCS_Write.
     */
    @Override
    public void write(byte[] data) {
        session.postEvent("/device/recording/data",session.deviceId,data);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        boolean flag;
        // The result is answered with an empty map whether or not anything was written; write
        // errors show only through handleError and the log.
        if("/socket/audio/send".equals(call.method)){
            byte[] args = (byte[]) call.arguments;
            if(args != null &&session.connected){
                // CommandPacket type 3 goes out on channel 2 of the session handle, and the return
                // code is passed to handleError.
                CommandPacket packet = new CommandPacket(3,args);
                byte [] data = packet.encode();
                int iResult = PPCS_APIs.PPCS_Write(session.session,(byte) 2,data, data.length);
                session.handleError(iResult);
                Log.d("P2PLiveConnect","音频发送结果:"+P2PSDK.getP2PErrorMessage(iResult));
            }
            result.success(new HashMap<>());
        }else if("/socket/video/send".equals(call.method)){
            byte[] args = (byte[]) call.arguments;
            // This is a labeled block, so each failure path can break out to the shared
            // result.success below, with errors reported as live/error events rather than in the
            // reply.
            encode:
            {
                // With lazy init, a call that finds no codec only creates the encoder and then
                // drops its frame, whether or not init succeeded; encoding starts with the next
                // call.
                if(session.codec.mediaCodec == null){
                    try {
                        session.codec.initCodec();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LiveConnect owner = (LiveConnect) session.codec.owner;
                    if(session.codec.mediaCodec == null){
                        owner.postEvent("live/error",owner.deviceId,"编码器初始化失败");
                    }
                    break encode;
                }
                try {
                    // A timeout of 0 makes dequeue non-blocking: if no input buffer is free
                    // (negative index) this frame is skipped, but finished output is still drained
                    // below.
                    int inputIndex = ((MediaCodec) session.codec.mediaCodec).dequeueInputBuffer(0);
                    if (inputIndex >= 0) {
                        ByteBuffer inputBuffer = ((MediaCodec) session.codec.mediaCodec).getInputBuffer(inputIndex);
                        if (inputBuffer == null){
                            LiveConnect owner = (LiveConnect) session.codec.owner;
                            owner.postEvent("live/error",owner.deviceId,"inputBuffer为空");
                            break encode;
                        }else{
                            inputBuffer.clear();
                            // An oversized frame is truncated to the buffer's capacity, not split.
                            // For example, 200000 bytes into a 150000-byte buffer queues only the
                            // first 150000 and reports live/error.
                            if(args.length > inputBuffer.remaining()){
                                Log.d("H264Encoder", "输入缓冲区不足:"+inputBuffer.remaining());
                                LiveConnect owner = (LiveConnect) session.codec.owner;
                                owner.postEvent("live/error",owner.deviceId,"输入缓冲区不足");
                                int size = inputBuffer.remaining();
                                inputBuffer.put(args,0,size);
                                ((MediaCodec) session.codec.mediaCodec).queueInputBuffer(inputIndex, 0, size, System.nanoTime() / 1000, 0);
                            }else{
                                // The presentation time is System.nanoTime() converted to
                                // microseconds, the unit queueInputBuffer takes, so each frame is
                                // stamped at enqueue time.
                                inputBuffer.put(args);
                                ((MediaCodec) session.codec.mediaCodec).queueInputBuffer(inputIndex, 0, args.length, System.nanoTime() / 1000, 0);
                            }
                        }

                    }
                    // Drains every output buffer ready right now, since one input frame can yield
                    // zero, one or several outputs; each is released before the next dequeue.
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    int outputIndex = ((MediaCodec) session.codec.mediaCodec).dequeueOutputBuffer(bufferInfo,0);
                    while(outputIndex >= 0){
                        ByteBuffer outputBuffer = ((MediaCodec) session.codec.mediaCodec).getOutputBuffer(outputIndex);
                        // Sized from bufferInfo.size, so get(data) copies exactly the bytes of
                        // this output.
                        byte[] data = new byte[bufferInfo.size];

                        if(outputBuffer == null){
                            LiveConnect owner = (LiveConnect) session.codec.owner;
                            owner.postEvent("live/error",owner.deviceId,"outputBuffer为空");
                        }else{
                            outputBuffer.get(data);

                            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                // 编码配置数据，拼在后续关键帧之前
                                session.codec.header = data;
                            } else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                                // 关键帧
                                byte[] header = (byte[]) session.codec.header;
                                // The header comes first, then the key frame: a 30-byte header and
                                // a 5000-byte frame give a 5030-byte array whose frame starts at
                                // index 30.
                                byte[] newData = new byte[header.length + data.length];
                                System.arraycopy(header, 0, newData,0, header.length);
                                System.arraycopy(data, 0, newData,((byte[]) session.codec.header).length, data.length);
                                ((LiveConnect) session.codec.owner).sendVideo(newData,true);
                                // The logged length is that of the raw input args, not the encoded
                                // output.
                                Log.d("H264Encoder","关键帧:"+args.length+",ts:"+System.nanoTime() / 1000);
                            } else {
                                ((LiveConnect) session.codec.owner).sendVideo(data,false);
                                Log.d("H264Encoder","普通帧:"+args.length+",ts:"+System.nanoTime() / 1000);
                            }
                        }
                        // 释放输出缓冲区
                        ((MediaCodec) session.codec.mediaCodec).releaseOutputBuffer(outputIndex,false);
                        // The loop ends on any negative code, so a format-changed signal also ends
                        // this drain, the same as having no output.
                        outputIndex = ((MediaCodec) session.codec.mediaCodec).dequeueOutputBuffer(bufferInfo,0);
                    }

                } catch (Exception e) {
                    // Any failure in feeding or draining, such as the codec being in an error
                    // state, becomes a live/error event with the exception text; the call is still
                    // answered below.
                    e.printStackTrace();
                    LiveConnect owner = (LiveConnect) session.codec.owner;
                    owner.postEvent("live/error",owner.deviceId,"h264编码失败"+e.toString());
                }
            }
            result.success(new HashMap<>());
        }else{
            // The remaining routes get JSON: the arguments are serialized by
            // MainActivity.toJsonString and parsed again, body stays empty when arguments is null,
            // and a malformed payload is rethrown unchecked.
            JSONObject params = null;
            JSONObject body = new JSONObject();
            if(call.arguments!=null){
                try {
                    body = new JSONObject(MainActivity.toJsonString(call.arguments));
                }catch (JSONException e){
                   throw new RuntimeException(e);
                }
            }
            int type = body.optInt("type");
            try {
                // Routes that read no params run without them; the others fail on the null.
                params = body.isNull("params") ? null : body.getJSONObject("params");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            // Connect clears released, rebuilds the shared static config from params, announces
            // the start and initializes the SDK for the device uid. The connection itself is
            // handed to a ConnectTask thread, so this call does not wait for it.
            if("socket/connect".equals(call.method)){
                session.released = false;
                Log.d("P2PLiveConnect", "p2pSDKinfo:" + PPCS_APIs.PPCS_GetAPIInformation());
                LiveConnect.config = new ConnectConfig(params);
                // Both limits are forced to 3 whatever the params carried.
                LiveConnect.config.maxRetries = 3;
                LiveConnect.config.reconnectLimit = 3;
                session.sendEvent("/device/connect/start",session.deviceId);
                String did = LiveConnect.config.deviceUid;
                var res = P2PSDK.getInstance().initializeP2P(did);
                Log.d("P2PLiveConnect","设备初始化结果："+ P2PSDK.getP2PErrorMessage(res));
                // flag is true when the SDK was already initialized, takes
                // P2PSDK.AVAILABLE_0x7X_Timeout after a 0 result, and is false for any other code.
                // The same flag decides whether networkDetect gets the uid or null, and it is
                // passed on to ConnectTask.
                if (res == PPCS_APIs.ERROR_PPCS_ALREADY_INITIALIZED) {
                    flag = true;
                } else if (res == 0) {
                    flag = P2PSDK.AVAILABLE_0x7X_Timeout;
                } else {
                    flag = false;
                }
                var info = P2PSDK.getInstance().networkDetect(flag?did:null);
                Log.d("P2PLiveConnect", info);
                // These are reset before the thread starts, so the new attempt begins with a zero
                // retry count and no open handle (-1).
                session.retryCount = 0;
                session.session = -1;
                new Thread(new ConnectTask(session,3,flag)).start();
            }else if("socket/reconnect".equals(call.method)){
                session.reconnect();
            }else if("socket/disconnect".equals(call.method)){
                session.stopAll();
                HashMap<String,Object> data = new HashMap<>();
                data.put("res",1);
                result.success(data);
            }else if("socket/release".equals(call.method)){
                // Setting released before stopAll marks a full shutdown: ConnectionTask's teardown
                // deinitializes the SDK when released is true, even during a reconnect.
                session.released = true;
                session.stopAll();
                HashMap<String,Object> data = new HashMap<>();
                data.put("res",1);
                result.success(data);
            }else if("/socket/video/init".equals(call.method)){
                try {
                    // The encoder is bound to this session before init, because the video send
                    // route reports errors and sends frames through codec.owner.
                    session.codec.owner = (session);
                    try {
                        session.codec.initCodec();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

            }else if("socket/video/pull".equals(call.method)){
                // Both pull and switch/live turn streaming on, and switch/record turns it off.
                session.setStreaming(true);
            }else if("socket/video/stop".equals(call.method)){
                session.stopLoadingThreads();
            }else if("socket/switch/live".equals(call.method)){
                session.setStreaming(true);
            }else if("socket/switch/record".equals(call.method)){
                session.setStreaming(false);
            }else if("socket/video/mute".equals(call.method)){
            }else if("socket/video/paused".equals(call.method)){
                // Only the flag changes here; no call is made to the surfaces or the device.
                session.videoPaused = true;
            }else if("socket/video/resumed".equals(call.method)){
                session.videoPaused = false;
            }else if("socket/video/snap".equals(call.method)){
                try {
                    PlayerPlatformView videoSurface = session.videoSurface;
                    String path = params.getString("path");
                    // ReplyResult type 0 starts with an empty map, so the reply carries only the
                    // code set by replyDone or replyFailed. The primary view is checked first, and
                    // the snapshot comes from whichever view is visible.
                    ReplyResult reply = new ReplyResult(0,result);
                    VideoPlayerSurface primary = videoSurface.primaryView;
                    if (primary.getVisibility() == View.VISIBLE) {
                        primary.takeSnapshot(path, reply);
                    } else {
                        VideoPlayerSurface secondary = videoSurface.secondaryView;
                        if (secondary.getVisibility() == View.VISIBLE) {
                            secondary.takeSnapshot(path, reply);
                        }
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }else if("socket/video/updateSize".equals(call.method)){
                try {
                    params.getInt("width");
                    params.getInt("height");
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }else if("socket/video/record/start".equals(call.method)){
                HashMap<String,Integer> data = new HashMap<>();
                try {
                    PlayerPlatformView videoSurface = session.videoSurface;
                    String path = params.getString("path");
                    String coverPath = params.getString("cover");
                    // A status of 1 selects the primary view and any other value the secondary,
                    // unlike snapshot, which goes by visibility.
                    if (videoSurface.status.intValue() == 1) {
                        videoSurface.primaryView.startRecording(path,coverPath);
                    } else {
                        videoSurface.secondaryView.startRecording(path,coverPath);
                    }
                    // Here code 1 means started and 0 failed, the codes the snapshot and
                    // record/end replies carry too.
                    data.put("code",1);
                    result.success(data);
                } catch (JSONException e) {
                    // When path or cover is missing, the caller is answered with code 0 before the
                    // exception is rethrown.
                    e.fillInStackTrace();
                    data.put("code",0);
                    result.success(data);
                    throw new RuntimeException(e);
                }
            }else if("socket/video/record/end".equals(call.method)){
                HashMap<String,Object> data = new HashMap<>();
                PlayerPlatformView videoSurface = session.videoSurface;
                // The two-argument ReplyResult keeps this map, so the stop callback's code is
                // added to it before it is sent.
                ReplyResult reply = new ReplyResult(data,result);
                if (videoSurface.status.intValue() == 1) {
                    videoSurface.primaryView.stopRecording(reply);
                } else {
                    videoSurface.secondaryView.stopRecording(reply);
                }
            }else if("/request/device/image".equals(call.method)){
                // The callback is queued before the write. On a negative write result it is taken
                // back out and answered at once with a failure JSON string.
                session.getImageReplyThread().callbacks.add(result);
                // org.json's toString escapes '/' as \/, and the replace restores plain slashes,
                // e.g. {"uri":"\/a"} becomes {"uri":"/a"}, before the bytes go out as packet type
                // 4 on channel 3.
                CommandPacket packet = new CommandPacket(4,params.toString().replace("\\/", "/").getBytes());
                byte [] data = packet.encode();
                int iResult = PPCS_APIs.PPCS_Write(session.session,(byte) 3,data, data.length);
                session.handleError(iResult);
                if(iResult < 0){
                    session.getImageReplyThread().callbacks.remove(result);
                    result.success("{\"code\":1,\"msg\":\"图片请求发送失败\"}");// 立即失败
                }
                Log.d("P2PLiveConnect","图片通道:3,请求参数:"+params.toString().replace("\\/", "/")+ "发送结果:"+P2PSDK.getP2PErrorMessage(iResult));
            }else if("/request/device/info".equals(call.method)){

                try {
                    // This switch only causes local side effects for a few uris; every uri, these
                    // included, still goes on to the generic command send below.
                    switch (params.getString("uri")) {
                        case "/stream/stream_type": {
                            break;
                        }
                        case "/stream/play_control": {
                            // A play_cmd of 11 turns streaming on, and any other value turns it
                            // off.
                            flag = (params.getJSONObject("param").getInt("play_cmd") == 11);
                            session.setStreaming(flag);
                            break;
                        }
                        case "/audio/talk": {
                            // Type 1 starts talk-back capture: the recorder is built once with the
                            // first sampleRate and bitWidth and reused after that, and its loop
                            // runs on a new thread only if an AudioRecord exists. Any other type
                            // clears running and stops an initialized AudioRecord.
                            if(params.getJSONObject("param").getInt("type") == 1){
                                int sampleRate = params.getJSONObject("param").getInt("sampleRate");
                                int bitWidth = params.getJSONObject("param").getInt("bitWidth");
                                if(session.audioRecorder == null){
                                    session.audioRecorder = new AudioCapture(sampleRate,bitWidth,new LiveSocketHandler(session));
                                }
                                session.audioRecorder.running = true;
                                if(session.audioRecorder.audioRecord != null){
                                    new Thread(
                                            ()->{
                                                session.audioRecorder.run();
                                            }
                                    ).start();
                                }
                            }else if(session.audioRecorder != null){
                                session.audioRecorder.running = false;
                                if(session.audioRecorder.audioRecord != null && ((AudioRecord) session.audioRecorder.audioRecord).getState() == AudioRecord.STATE_INITIALIZED){
                                    ((AudioRecord) session.audioRecorder.audioRecord).stop();
                                }

                            }
                            break;
                        }
                    }
                }catch (JSONException e){
                    throw new RuntimeException(e);
                }
                // 1. 参数校验
                String uri;
                try {
                    uri = params.getString("uri");
                    // An empty uri ends the call here, before any callback is registered or packet
                    // sent.
                    if (uri == null || uri.isEmpty()) {
                        return;
                    }
                    // 2. 注册回调
                    session.getCommandThread().callbacks.put(uri, result);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }


                // 3. 发送 P2P
                CommandPacket packet = new CommandPacket(4,params.toString().replace("\\/", "/").getBytes());
                byte [] data = packet.encode();
                // Commands go on channel 0 and image requests on channel 3, both as packet type 4,
                // matching the separate command and image reply threads that hold their callbacks.
                int iResult = PPCS_APIs.PPCS_Write(session.session,(byte) 0,data, data.length);
                session.handleError(iResult);
                // 4. 发送失败时移除回调并立即返回错误
                if(iResult < 0){
                    session.getCommandThread().callbacks.remove(uri);
                    result.success("{\"code\":1,\"msg\":\"命令请求发送失败\"}");// 立即失败
                }
                Log.d("P2PLiveConnect","命令通道:0,请求参数:"+params.toString().replace("\\/", "/")+ "发送结果:"+P2PSDK.getP2PErrorMessage(iResult));
            }else{
                // Method names must match exactly, leading slash included: "/socket/video/init"
                // has one, but "socket/video/pull" does not.
                result.notImplemented();
            }
        }


    }
}
