// A small stand-in for outside code: the float list interface (FloatList) of the protobuf-lite
// runtime bundled in Google's barcode SDK.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

import java.util.List;

public interface h0_2 extends List<Float> {
}
