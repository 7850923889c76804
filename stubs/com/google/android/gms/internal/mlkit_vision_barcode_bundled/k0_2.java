// A small stand-in for outside code: the list interface (ProtobufList) of the protobuf-lite
// runtime bundled in Google's barcode SDK; c gives a changeable copy with room for capacity items.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

import java.util.List;

public interface k0_2<E> extends List<E> {
    k0_2<E> c(int capacity);
}
