// A small stand-in for outside code: the message interface (MessageLiteOrBuilder) of the
// protobuf-lite runtime bundled in Google's barcode SDK.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

public interface C0_2 {
}
