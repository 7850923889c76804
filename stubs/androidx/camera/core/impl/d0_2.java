// A small stand-in for outside code: CameraX's camera info (obfuscated in the app), with only the
// members the app reads. a is the camera's own info; its c() gives the sensor rotation in degrees.
package androidx.camera.core.impl;

public final class d0_2 {
    public final SensorInfo a;

    public d0_2(SensorInfo a) {
        this.a = a;
    }

    public interface SensorInfo {
        int c();
    }
}
