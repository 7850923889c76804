package codec;

import media.TrackFormat;

/**
 * A decoder: the mime type it decodes and the largest frame it takes.
 */
public class CodecInfo {
    public final String mimeType;
    private final int maxWidth;
    private final int maxHeight;

    public CodecInfo(String mimeType, int maxWidth, int maxHeight) {
        this.mimeType = mimeType;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * Whether the codec takes frames of the format's size. A format without a size (audio) always
     * fits. With allowRotation a frame also fits when it fits turned on its side.
     */
    public boolean isFormatSupported(TrackFormat format, boolean allowRotation) {
        if (format.width <= 0 || format.height <= 0) {
            return true;
        }
        if (format.width <= maxWidth && format.height <= maxHeight) {
            return true;
        }
        return allowRotation && format.height <= maxWidth && format.width <= maxHeight;
    }
}
