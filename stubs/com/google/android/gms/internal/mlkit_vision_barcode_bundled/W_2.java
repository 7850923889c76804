// A small stand-in for outside code: the float list (FloatArrayList) of the protobuf-lite runtime
// bundled in Google's barcode SDK: b holds the values, c how many are used, d is the shared empty
// list that can't be changed.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

import java.util.Arrays;
import java.util.Objects;

public final class W_2 extends G_2<Float> implements h0_2 {
    public static final W_2 d = new W_2(new float[0], 0, false);
    public float[] b;
    public int c;

    public W_2(float[] array, int size, boolean mutable) {
        super(mutable);
        this.b = array;
        this.c = size;
    }

    // Adds a value, growing the array when it is full.
    public void h(float value) {
        if (!a) {
            throw new UnsupportedOperationException();
        }
        if (c == b.length) {
            b = Arrays.copyOf(b, c * 3 / 2 + 1);
        }
        b[c++] = value;
        modCount++;
    }

    @Override
    public Float get(int index) {
        Objects.checkIndex(index, c);
        return b[index];
    }

    @Override
    public int size() {
        return c;
    }
}
