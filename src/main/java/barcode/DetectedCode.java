package barcode;

import android.graphics.Rect;

/**
 * One code found in a frame: what it holds and where it lies in the frame (null when unknown).
 */
public final class DetectedCode {
    public final BarcodeData data;
    public final Rect bounds;

    public DetectedCode(BarcodeData data, Rect bounds) {
        this.data = data;
        this.bounds = bounds;
    }
}
