// A small stand-in for outside code: the list base class (AbstractProtobufList) of the
// protobuf-lite runtime bundled in Google's barcode SDK; a tells whether the list may be changed.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

import java.util.AbstractList;

public abstract class G_2<E> extends AbstractList<E> {
    public boolean a;

    protected G_2(boolean mutable) {
        this.a = mutable;
    }
}
