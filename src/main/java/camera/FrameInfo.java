package camera;

/**
 * The size of one analysed camera frame.
 */
public final class FrameInfo {
    public final int width;
    public final int height;

    public FrameInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
