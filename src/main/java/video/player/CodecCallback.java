/*
 * Receives output buffers from a surface's decoder and, while that surface is recording, writes
 * each non-empty one into the surface's muxer as a video sample, stamped from the surface's own
 * counter. Input, error and format events are ignored.
 */
package video.player;

import android.media.MediaCodec;
import android.media.MediaFormat;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

public final class CodecCallback extends MediaCodec.Callback {

    /**
     * VideoPlayerSurface passes 0 for its AVC decoder and 1 for its HEVC decoder; the default
     * branch takes 1 and any other value.
     */
    public final int kind;

    public final VideoPlayerSurface owner;

    public CodecCallback(VideoPlayerSurface owner, int kind){
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
    }

    @Override
    public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
        ByteBuffer buffer;
        switch (kind){
            case 0:{
                // recording is set only after startRecording has added videoTrackIndex and started
                // the muxer, so no sample is written before the track exists.
                if (owner.recording){

                    buffer = codec.getOutputBuffer(index);
                    if(info.size > 0 && buffer != null){
                        info.presentationTimeUs = owner.presentationTimeUs;
                        android.util.Log.d("PlayerTextureView", "写入视频数据:" + owner.presentationTimeUs);
                        owner.muxer.writeSampleData(owner.videoTrackIndex, buffer, info);
                        // Adds 1000 * 1000 / 25 = 40000 microseconds, one frame at the decoder's
                        // configured 25 fps: the first sample after startRecording is stamped 0,
                        // the next 40000.
                        owner.presentationTimeUs += 1000 * 1000 / 25;
                    }

                }

                break;
            }

            default:{
                if (owner.recording){

                    buffer = codec.getOutputBuffer(index);
                    if(info.size > 0 && buffer != null){
                        info.presentationTimeUs = owner.presentationTimeUs;
                        android.util.Log.d("PlayerTextureView", "写入视频数据:" + owner.presentationTimeUs);
                        owner.muxer.writeSampleData(owner.videoTrackIndex, buffer, info);
                        owner.presentationTimeUs += 1000 * 1000 / 25;
                    }

                }
            }
        }
    }

    @Override
    public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
    }

    @Override
    public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
    }
}
