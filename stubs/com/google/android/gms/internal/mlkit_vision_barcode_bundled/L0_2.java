// A small stand-in for outside code: the message schema description (RawMessageInfo) of the
// protobuf-lite runtime bundled in Google's barcode SDK.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public final class L0_2 {
    private final C0_2 defaultInstance;
    private final String info;
    private final Object[] objects;

    public L0_2(C0_2 defaultInstance, String info, Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.info = info;
        this.objects = objects;
    }
}
