/*
 * Holds a message of numeric, string, byte, list and nested fields, most of the numbers given
 * non-zero defaults by the constructor. setRegions and setPayload write into a given instance in
 * place and mark bits 32 and 2 of bitField0. One default instance made at class load serves
 * newBuilder and the m dispatcher.
 */
package app.barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.C0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.L0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.N_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.W_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.c0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.h0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.m1;

public final class DetectorOptions extends c0_2 implements C0_2 {
    private static final DetectorOptions DEFAULT_INSTANCE;
    private int bitField0;
    private int depth;
    private N_2 bytes;
    private int maxResults;
    private int mode;
    /**
     * regions and scanSettings have no initializer, so they stay null on a new instance until
     * assigned.
     */
    private BarcodeRegionList regions;
    private m1 scanSettings;
    private int stride;
    private h0_2 tags;
    private float threshold;
    private float tolerance;
    private String title;
    private int width;

    static {
        DetectorOptions detectorOptions = new DetectorOptions();
        DEFAULT_INSTANCE = detectorOptions;
        c0_2.h(DetectorOptions.class, detectorOptions);
    }

    public DetectorOptions() {
        N_2 emptyBytes = N_2.b;
        this.title = "";
        this.bytes = emptyBytes;
        // A fresh instance, the default one included, starts with 10 results, threshold 0.5,
        // tolerance 0.05, mode 1, width 320, stride 4 and depth 2.
        this.maxResults = 10;
        this.threshold = 0.5f;
        this.tolerance = 0.05f;
        h0_2 emptyFloats = W_2.d;
        this.tags = emptyFloats;
        this.mode = 1;
        this.width = 320;
        this.stride = 4;
        this.depth = 2;
    }

    public static DetectorOptionsBuilder newBuilder() {
        return (DetectorOptionsBuilder) DEFAULT_INSTANCE.d();
    }

    public static void setRegions(DetectorOptions detectorOptions, BarcodeRegionList barcodeRegionList) {
        detectorOptions.regions = barcodeRegionList;
        detectorOptions.bitField0 |= 32;
    }

    public static void setPayload(DetectorOptions detectorOptions, N_2 payload) {
        // getClass() throws NullPointerException on a null payload before bitField0 or bytes
        // change, so a failed call leaves the instance untouched.
        payload.getClass();
        detectorOptions.bitField0 |= 2;
        detectorOptions.bytes = payload;
    }

    @Override
    public final Object m(int method, c0_2 argument) {
        Object newMessageInfo;
        // Method 3 builds an L0_2 over a thirteen-entry array, one per instance field; method 1
        // gives the byte 1, methods 4, 5 and 6 a new instance, a builder and the default, any
        // other value null.
        int index = method - 1;
        if (index == 0) {
            newMessageInfo = (byte) 1;
        } else if (index == 2) {
            newMessageInfo = new L0_2(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", "", "", "", "", "", "", "", "", ""});
        } else if (index == 3) {
            newMessageInfo = new DetectorOptions();
        } else if (index == 4) {
            newMessageInfo = new DetectorOptionsBuilder(DEFAULT_INSTANCE);
        } else if (index != 5) {
            newMessageInfo = null;
        } else {
            newMessageInfo = DEFAULT_INSTANCE;
        }
        return newMessageInfo;
    }
}
