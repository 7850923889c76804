/*
 * Holds a message of float, int, string and two byte fields. The constructor gives several floats
 * non-zero defaults. setWeights and setOffsets replace the byte fields in place while setting bits
 * 2 and 8 of bitField0. One default instance made at class load serves newBuilder and the m
 * dispatcher.
 */
package app.barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.C0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.L0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.N_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.c0_2;

public final class ModelConfig extends c0_2 implements C0_2 {
    private static final ModelConfig DEFAULT_INSTANCE;
    private int bitField0;
    private float centerBias;
    private int kind;
    private String label;
    private float minHeight;
    private float minWidth;
    private String name = "";
    private N_2 offsets;
    private float overlap;
    private N_2 weights;

    static {
        ModelConfig modelConfig = new ModelConfig();
        DEFAULT_INSTANCE = modelConfig;
        c0_2.h(ModelConfig.class, modelConfig);
    }

    public ModelConfig() {
        N_2 emptyBytes = N_2.b;
        this.weights = emptyBytes;
        this.label = "";
        this.offsets = emptyBytes;
        // Defaults are minWidth and minHeight 0.25, centerBias 0.5, overlap 0.85 and kind 1;
        // weights and offsets both hold N_2.b until set.
        this.minWidth = 0.25f;
        this.minHeight = 0.25f;
        this.centerBias = 0.5f;
        this.overlap = 0.85f;
        this.kind = 1;
    }

    public static ModelConfigBuilder newBuilder() {
        return (ModelConfigBuilder) DEFAULT_INSTANCE.d();
    }

    public static void setWeights(ModelConfig modelConfig, N_2 weights) {
        // Null is rejected with NullPointerException before bitField0 is touched, so the bit is
        // never set without a value; setOffsets follows the same order.
        weights.getClass();
        modelConfig.bitField0 |= 2;
        modelConfig.weights = weights;
    }

    public static void setOffsets(ModelConfig modelConfig, N_2 offsets) {
        offsets.getClass();
        modelConfig.bitField0 |= 8;
        modelConfig.offsets = offsets;
    }

    @Override
    public final Object m(int method, c0_2 argument) {
        Object newMessageInfo;
        // Dispatch mirrors the other messages, with a ten-entry array for method 3 matching the
        // ten instance fields.
        int index = method - 1;
        if (index == 0) {
            newMessageInfo = (byte) 1;
        } else if (index == 2) {
            newMessageInfo = new L0_2(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", "", "", "", "", "", ""});
        } else if (index == 3) {
            newMessageInfo = new ModelConfig();
        } else if (index == 4) {
            newMessageInfo = new ModelConfigBuilder(DEFAULT_INSTANCE);
        } else if (index != 5) {
            newMessageInfo = null;
        } else {
            newMessageInfo = DEFAULT_INSTANCE;
        }
        return newMessageInfo;
    }
}
