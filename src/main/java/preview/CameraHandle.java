package preview;

/**
 * The camera bound for the scanner.
 */
public final class CameraHandle {
    public final CameraSession session;

    public CameraHandle(CameraSession session) {
        this.session = session;
    }
}
