/*
 * SurfaceView that decodes an H.264 or H.265 stream onto its own surface, with the decoder tied to
 * the surface: created in surfaceCreated, released in surfaceDestroyed. feedFrame splits each
 * buffer at start codes, queues the units, drains output and refits the view to the video's aspect
 * ratio. The muxer, track index and timestamp are shared with CodecCallback, which writes samples
 * once startRecording has run; stopRecording closes the file and saves a snapshot. codecLock keeps
 * feedFrame and surfaceDestroyed from using the decoder at once.
 */
package video.player;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.PixelCopy;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.teldetec.smart.MainActivity;

import app.p2p.session.ReplyResult;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

public final class VideoPlayerSurface extends SurfaceView implements SurfaceHolder.Callback, ComponentCallbacks {

    public int videoWidth = 1280;

    public int videoHeight = 720;

    /**
     * Set by onConfigurationChanged so the next decoded frame redoes the layout even when the
     * video size is unchanged.
     */
    public boolean resizePending = false;

    public MediaCodec decoder;

    public final Integer decoderType;

    public final ReentrantLock codecLock = new ReentrantLock();

    public MediaMuxer muxer;

    public int videoTrackIndex = -1;

    /**
     * Read by CodecCallback for each output buffer, together with muxer, videoTrackIndex and
     * presentationTimeUs.
     */
    public boolean recording = false;

    public long presentationTimeUs = 0;

    public String outputPath = "";


    public VideoPlayerSurface(Context context, Integer decoderType){
        super(context);
        this.decoderType = decoderType;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        Log.d("PlayerTextureView", "surfaceCreated");
        if(decoderType != 0){
            try{
                decoder = MediaCodec.createDecoderByType("video/avc");
                MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoWidth, videoHeight);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
                // One YUV 4:2:0 frame is width * height * 3 / 2 bytes: 1280 * 720 / 2 * 3 =
                // 1382400 at the default size. The bit rate below is 1280 * 720 * 4 = 3686400.
                format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, videoWidth * videoHeight / 2 * 3);
                format.setInteger(MediaFormat.KEY_BIT_RATE, videoWidth * videoHeight * 4);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
                format.setFeatureEnabled(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback, true);
                // Output renders to this view's surface, which exists only once surfaceCreated
                // runs; that is why the decoder is built here and not in the constructor.
                decoder.configure(format, getHolder().getSurface(), null, 0);
                decoder.start();

                decoder.setCallback(new CodecCallback(this, 0));
            }catch (IOException | IllegalStateException e){
                e.fillInStackTrace();
            }
        }else{
            try{
                decoder = MediaCodec.createDecoderByType("video/hevc");
                MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, videoWidth, videoHeight);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
                format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, videoWidth * videoHeight / 2 * 3);
                format.setInteger(MediaFormat.KEY_BIT_RATE, videoWidth * videoHeight * 4);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
                format.setFeatureEnabled(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback, true);
                decoder.configure(format, getHolder().getSurface(), null, 0);
                decoder.start();

                decoder.setCallback(new CodecCallback(this, 1));
            }catch (IOException | IllegalStateException e){
                e.fillInStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        Log.d("PlayerTextureView", "surfaceChanged:" + width + "," + height);
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        Log.d("PlayerTextureView", "surfaceDestroyed");
        // The decoder renders to this surface, so it goes with it; surfaceCreated makes a new one.
        codecLock.lock();
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
        codecLock.unlock();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        resizePending = true;
        Log.d("PlayerTextureView", "onConfigurationChanged");
    }

    @Override
    public void onLowMemory() {
        Log.w("PlayerTextureView", "onLowMemory");
    }

    public void feedFrame(byte[] data){
        // Frames are dropped when empty, when there is no decoder (before surfaceCreated or after
        // surfaceDestroyed) or while MainActivity.paused is set.
        if(data.length == 0){
            return;
        }
        if(decoder == null){
            return;
        }
        if(MainActivity.paused){
            return;
        }
        // Taken before any decoder call so surfaceDestroyed cannot release the codec mid-frame;
        // the catch takes any Throwable, so every path reaches the unlock below.
        codecLock.lock();
        try {

            int length = data.length;
            ByteBuffer buffer;
            int index;
            int i = 0;
            // NAL unit start code
            byte[] startCode = new byte[] { 0, 0, 0, 1 };

            long time = System.currentTimeMillis();


            while (i < length){
                // Searching from i + 2 skips the start code at i, so each unit runs from one start
                // code to the next: with start codes at 0 and 20, bytes 0 to 19 are queued and i
                // becomes 20.
                index = indexOfPattern(startCode, data, i + 2, length);

                if (index == -1){
                    index = length;
                }
                try {

                    // Waits up to 10000 microseconds for a free input buffer; after a timeout i is
                    // unchanged, so the same unit is tried again.
                    int inputBufferIndex = decoder.dequeueInputBuffer(10000);
                    if(inputBufferIndex < 0){
                        continue;
                    }

                    buffer = decoder.getInputBuffer(inputBufferIndex);
                    if (buffer == null){
                        continue;
                    }

                    buffer.clear();
                    buffer.put(data, i, index - i);
                    decoder.queueInputBuffer(inputBufferIndex, 0, index - i, 0, 0);

                }catch (IllegalStateException ignored){
                    break;
                }


                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                // After each queued unit, every output buffer ready within 10 ms is released, and
                // a non-empty one is rendered to the surface.
                int outputIndex = decoder.dequeueOutputBuffer(bufferInfo, 10000);
                while (outputIndex >= 0){
                    decoder.releaseOutputBuffer(outputIndex, bufferInfo.size != 0);


                    MediaFormat format = decoder.getOutputFormat();
                    if (videoWidth != format.getInteger(MediaFormat.KEY_WIDTH) ||
                            videoHeight != format.getInteger(MediaFormat.KEY_HEIGHT) ||
                            resizePending){

                        resizePending = false;
                        videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                        videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                        int scrWidth = getContext().getResources().getDisplayMetrics().widthPixels;
                        int scrHeight = getContext().getResources().getDisplayMetrics().heightPixels;
                        // The box is 16:9: in portrait, the screen width by width / 16 * 9; in
                        // landscape, the screen height by height * 16 / 9. The video is then
                        // fitted inside. Example: a 1080x2400 screen gives a 1080x603 box; a
                        // 1280x720 video (ratio 1.78) is below the box's 1.79, so the view becomes
                        // about 1072x603.
                        int darkHeight = scrWidth / 16 * 9;
                        int darkWidth = scrWidth;
                        if(scrWidth > scrHeight){
                            darkHeight = scrHeight;
                            darkWidth = scrHeight * 16 / 9;
                        }
                        android.util.Log.d("PlayerTextureView", "videoWidth:" + scrWidth + " videoHeight:" + scrHeight);
                        float videoRatio = (float) videoWidth / videoHeight;
                        float activityRatio = (float) darkWidth / darkHeight;
                        if (videoRatio > activityRatio) {
                            darkHeight = (int) (darkWidth / videoRatio);
                        } else {
                            darkWidth = (int) (darkHeight * videoRatio);
                        }
                        final int layoutWidth = darkWidth;
                        final int layoutHeight = darkHeight;
                        // Layout params must be set on the UI thread, and feedFrame can run on a
                        // FrameFeedThread, so the change is posted to the view.
                        post(() -> {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
                            params.gravity = Gravity.CENTER;
                            setLayoutParams(params);
                        });
                    }

                    outputIndex = decoder.dequeueOutputBuffer(bufferInfo, 10000);
                }
                i = index;
            }


        } catch (Throwable e){
            android.util.Log.e("PlayerTextureView", Log.getStackTraceString(e));
        }
        codecLock.unlock();

    }

    public void takeSnapshot(String path, ReplyResult callback) {

        // 获取 SurfaceView 的宽度和高度
        int width = getWidth();
        // The bitmap matches the view's current size; before layout both sides are 0 and
        // createBitmap throws IllegalArgumentException.
        int height = getHeight();

        // 创建一个位图来保存截图
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Returns at once; SnapshotSaveListener writes the file and replies later on the main
        // thread.
        PixelCopy.request(
                getHolder().getSurface(),
                bitmap,
                new SnapshotSaveListener(path, bitmap, callback),
                new Handler(Looper.getMainLooper())
        );

    }


    /**
     * Needs the decoder from surfaceCreated, since its input format becomes the MP4 track's
     * format. filePath is the MP4; renameFilePath is kept only as the snapshot path stopRecording
     * uses.
     */
    public void startRecording(String filePath, String renameFilePath){
        outputPath = renameFilePath;
        presentationTimeUs = 0;
        try {
            muxer = new MediaMuxer(filePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaFormat videoFormat = decoder.getInputFormat();
            videoTrackIndex = muxer.addTrack(videoFormat);
            android.util.Log.d("PlayerTextureView", "videoTrackIndex:" + videoTrackIndex);
            muxer.start();
            recording = true;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void stopRecording(ReplyResult callback){
        try {
            // stop is skipped if recording never began; release still runs, and if no muxer exists
            // the exception is caught and reported as failed.
            if(recording){
                muxer.stop();
            }
            muxer.release();
            recording = false;
            // replyDone is sent right after the snapshot request, before the JPEG has been
            // written.
            takeSnapshot(outputPath, null);
            callback.replyDone();
        }catch (Exception e){
            callback.replyFailed();
            e.fillInStackTrace();
        }
    }


    //  使用 KMP 算法检测NAl单元
    public static int indexOfPattern(byte[] pattern, byte[] data, int start, int end) {
        // Returns where the first full match of pattern in data[start, end) begins, or -1. lps[k]
        // is the length of the longest proper prefix of pattern[0..k] that is also its suffix; for
        // 00 00 00 01 it is [0, 1, 2, 0].
        int[] lps = new int[pattern.length];
        int i, j = 0;


        lps[0] = 0;
        for (i = 1; i < pattern.length; i++) {
            j = lps[i - 1];
            while (j > 0 && pattern[i] != pattern[j])
                j = lps[j - 1];
            if (pattern[i] == pattern[j])
                j++;
            lps[i] = j;
        }


        j = 0;
        for (i = start; i < end; i++) {
            // A mismatch falls back through lps instead of rereading bytes: in 00 00 00 00 01 the
            // fourth 00 leaves j at 3, then 01 completes the match and 1 is returned.
            while (j > 0 && data[i] != pattern[j])
                j = lps[j - 1];
            if (data[i] == pattern[j])
                j++;
            // A match must end before end, so a start code cut off at the end of the buffer is not
            // found.
            if (j == pattern.length)
                return i - j + 1;
        }


        return -1;
    }

}
