/*
 * Keeps four int fields and two lists of float values, filled through static methods that change a
 * given instance in place rather than returning a copy. setLeft and setTop also set bits in
 * bitField0 to record which scalars were written. addXs and addYs grow their list before appending
 * when its a flag is false. One default instance, made at class load, backs both newBuilder and
 * the m dispatcher.
 */
package app.barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.C0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.G_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.L0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.W_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.c0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.h0_2;

import java.util.Arrays;
import java.util.List;

public final class BarcodeRegion extends c0_2 implements C0_2 {
    private static final BarcodeRegion DEFAULT_INSTANCE;
    private int bitField0;
    private int bottom;
    private int left;
    private int right;
    private int top;
    private h0_2 xs;
    private h0_2 ys;

    static {
        // The default instance is built and passed to c0_2.h once, during class initialization, so
        // it exists before any static method here can run.
        BarcodeRegion barcodeRegion = new BarcodeRegion();
        DEFAULT_INSTANCE = barcodeRegion;
        c0_2.h(BarcodeRegion.class, barcodeRegion);
    }

    public BarcodeRegion() {
        // Both lists start as the same W_2.d object; the add methods replace it with a new W_2
        // before writing whenever its a flag is false.
        h0_2 emptyList = W_2.d;
        this.xs = emptyList;
        this.ys = emptyList;
    }

    public static BarcodeRegionBuilder newBuilder() {
        // The cast assumes d() on the default instance yields a BarcodeRegionBuilder; anything
        // else fails here with ClassCastException.
        return (BarcodeRegionBuilder) DEFAULT_INSTANCE.d();
    }

    public static void setTop(BarcodeRegion barcodeRegion, int value) {
        // Bit 2 of bitField0 records that top was written; setLeft uses bit 1.
        barcodeRegion.bitField0 |= 2;
        barcodeRegion.top = value;
    }

    public static void addXs(BarcodeRegion barcodeRegion, float value) {
        List xs = barcodeRegion.xs;
        if (!((G_2) xs).a) {
            int size = xs.size();
            // New capacity is 10 for an empty list, otherwise twice the size: 0 entries give 10, 6
            // give 12; a result below current.c throws IllegalArgumentException before the field
            // changes.
            int capacity = size == 0 ? 10 : size + size;
            W_2 current = (W_2) xs;
            if (capacity < current.c) {
                throw new IllegalArgumentException();
            }
            // The copy keeps current.b's entries in a larger array and carries current.c over, so
            // the h call below appends after the existing values.
            barcodeRegion.xs = new W_2(Arrays.copyOf(current.b, capacity), current.c, true);
        }
        ((W_2) barcodeRegion.xs).h(value);
    }

    public static void addYs(BarcodeRegion barcodeRegion, float value) {
        List ys = barcodeRegion.ys;
        if (!((G_2) ys).a) {
            int size = ys.size();
            int capacity = size == 0 ? 10 : size + size;
            W_2 current = (W_2) ys;
            if (capacity < current.c) {
                throw new IllegalArgumentException();
            }
            barcodeRegion.ys = new W_2(Arrays.copyOf(current.b, capacity), current.c, true);
        }
        ((W_2) barcodeRegion.ys).h(value);
    }

    public static void setLeft(BarcodeRegion barcodeRegion, int value) {
        barcodeRegion.bitField0 |= 1;
        barcodeRegion.left = value;
    }

    @Override
    public final Object m(int method, c0_2 argument) {
        Object newMessageInfo;
        // Dispatches on method - 1: method 1 returns the byte 1, 3 an L0_2 over the default
        // instance and a seven-entry array (one per instance field), 4 a new instance, 5 a builder
        // over the default, 6 the default itself, anything else null; argument is never read.
        int index = method - 1;
        if (index == 0) {
            newMessageInfo = (byte) 1;
        } else if (index == 2) {
            newMessageInfo = new L0_2(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", "", "", ""});
        } else if (index == 3) {
            newMessageInfo = new BarcodeRegion();
        } else if (index == 4) {
            newMessageInfo = new BarcodeRegionBuilder(DEFAULT_INSTANCE);
        } else if (index != 5) {
            newMessageInfo = null;
        } else {
            newMessageInfo = DEFAULT_INSTANCE;
        }
        return newMessageInfo;
    }
}
