package codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * The H.264 encoder of a live connection. owner is the connection its packets and errors go to,
 * header the codec config bytes sent before each key frame.
 */
public final class CodecHolder {
    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;

    public final int kind;
    public Object mediaCodec;
    public Object owner;
    public Object header = new byte[0];

    public CodecHolder(int kind) {
        this.kind = kind;
    }

    public void initCodec() throws IOException {
        MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, WIDTH, HEIGHT);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        format.setInteger(MediaFormat.KEY_BIT_RATE, WIDTH * HEIGHT * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
        mediaCodec = encoder;
    }
}
