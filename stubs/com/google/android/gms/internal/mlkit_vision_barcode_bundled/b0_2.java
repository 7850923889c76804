// A small stand-in for outside code: the builder base class (GeneratedMessageLite.Builder) of the
// protobuf-lite runtime bundled in Google's barcode SDK. The app fills b through the message's
// static setters.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public abstract class b0_2 {
    public final c0_2 a;
    public c0_2 b;

    protected b0_2(c0_2 defaultInstance) {
        this.a = defaultInstance;
        this.b = (c0_2) defaultInstance.m(4, null);
    }
}
