package support;

import android.graphics.Rect;

import barcode.DetectedCode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class BarcodeMapper {
    private BarcodeMapper() {
    }

    // The map a result listener gets for one code: its raw value and its bounds as
    // [left, top, right, bottom] (null when unknown).
    public static Map<String, Object> toMap(DetectedCode code) {
        Map<String, Object> map = new HashMap<>();
        map.put("rawValue", code.data.getRawValue());
        Rect bounds = code.bounds;
        map.put("bounds", bounds == null ? null : Arrays.asList(bounds.left, bounds.top, bounds.right, bounds.bottom));
        return map;
    }
}
