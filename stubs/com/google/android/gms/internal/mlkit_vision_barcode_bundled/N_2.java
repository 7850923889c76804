// A small stand-in for outside code: the byte string (ByteString) of the protobuf-lite runtime
// bundled in Google's barcode SDK; b is the empty one.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public final class N_2 {
    public static final N_2 b = new N_2(new byte[0]);
    private final byte[] bytes;

    private N_2(byte[] bytes) {
        this.bytes = bytes;
    }
}
