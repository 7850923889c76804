package media;

/**
 * The format of one track: its sample mime type and, for video, its frame size (-1 when it has none).
 */
public class TrackFormat {
    public final String sampleMimeType;
    public final int width;
    public final int height;

    public TrackFormat(String sampleMimeType, int width, int height) {
        this.sampleMimeType = sampleMimeType;
        this.width = width;
        this.height = height;
    }
}
