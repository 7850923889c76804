package app.imageconvert;

import android.content.Context;

import modes.DetectionMode;

import preview.CameraHandle;

import java.util.List;
import java.util.Map;

/**
 * The scanner's settings and the state its frames are filtered with.
 */
public final class ScannerController {
    public DetectionMode detectionMode;
    // The sorted raw values of the last reported frame (NO_DUPLICATES).
    public List<String> lastValues;
    // [left, top, right, bottom] as fractions of the frame, or null for the whole frame.
    public List<?> scanWindow;
    public boolean returnImage;
    public ResultListener resultListener;
    public Context host;
    public CameraHandle camera;

    public interface ResultListener {
        // image is the frame as PNG, width and height its rotated size; all three null without
        // returnImage.
        void onResults(List<Map<String, Object>> results, byte[] image, Integer width, Integer height);
    }
}
