package preview;

import androidx.camera.core.impl.d0_2;

/**
 * The open camera's session; its info is null when the camera gave none.
 */
public final class CameraSession {
    public final d0_2 cameraInfo;

    public CameraSession(d0_2 cameraInfo) {
        this.cameraInfo = cameraInfo;
    }
}
