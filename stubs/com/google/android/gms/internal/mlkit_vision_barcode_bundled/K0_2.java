// A small stand-in for outside code: the object list (ProtobufArrayList) of the protobuf-lite
// runtime bundled in Google's barcode SDK; d is the shared empty list that can't be changed.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

import java.util.ArrayList;
import java.util.List;

public final class K0_2<E> extends G_2<E> implements k0_2<E> {
    public static final K0_2 d = new K0_2<>(new ArrayList<>(0), false);
    private final List<E> items;

    private K0_2(List<E> items, boolean mutable) {
        super(mutable);
        this.items = items;
    }

    @Override
    public K0_2<E> c(int capacity) {
        if (capacity < items.size()) {
            throw new IllegalArgumentException();
        }
        List<E> copy = new ArrayList<>(capacity);
        copy.addAll(items);
        return new K0_2<>(copy, true);
    }

    @Override
    public void add(int index, E element) {
        if (!a) {
            throw new UnsupportedOperationException();
        }
        items.add(index, element);
        modCount++;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
