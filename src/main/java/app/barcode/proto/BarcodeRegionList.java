/*
 * Holds an ordered list of BarcodeRegion entries appended through addRegion, with one default
 * instance created at class load that serves newBuilder and the m dispatcher.
 */
package app.barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.C0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.G_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.K0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.L0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.c0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.k0_2;

public final class BarcodeRegionList extends c0_2 implements C0_2 {
    private static final BarcodeRegionList DEFAULT_INSTANCE;
    /**
     * Starts as the shared K0_2.d object; addRegion replaces it through c(...) before writing
     * whenever its a flag is false.
     */
    private k0_2 regions = K0_2.d;

    static {
        BarcodeRegionList barcodeRegionList = new BarcodeRegionList();
        DEFAULT_INSTANCE = barcodeRegionList;
        c0_2.h(BarcodeRegionList.class, barcodeRegionList);
    }

    public static BarcodeRegionListBuilder newBuilder() {
        return (BarcodeRegionListBuilder) DEFAULT_INSTANCE.d();
    }

    public static void addRegion(BarcodeRegionList barcodeRegionList, BarcodeRegion barcodeRegion) {
        if (!((G_2) barcodeRegionList.regions).a) {
            int size = barcodeRegionList.regions.size();
            // Requests room for 10 when empty, otherwise twice the current size, e.g. 4 regions
            // give 8; the returned list replaces the field so the add below goes to it.
            barcodeRegionList.regions = barcodeRegionList.regions.c(size == 0 ? 10 : size + size);
        }
        barcodeRegionList.regions.add(barcodeRegion);
    }

    @Override
    public final Object m(int method, c0_2 argument) {
        Object newMessageInfo;
        // Same dispatch as BarcodeRegion's m, except that method 3 builds its L0_2 from a
        // two-entry array whose second entry is BarcodeRegion.class.
        int index = method - 1;
        if (index == 0) {
            newMessageInfo = (byte) 1;
        } else if (index == 2) {
            newMessageInfo = new L0_2(DEFAULT_INSTANCE, "", new Object[]{"", BarcodeRegion.class});
        } else if (index == 3) {
            newMessageInfo = new BarcodeRegionList();
        } else if (index == 4) {
            newMessageInfo = new BarcodeRegionListBuilder(DEFAULT_INSTANCE);
        } else if (index != 5) {
            newMessageInfo = null;
        } else {
            newMessageInfo = DEFAULT_INSTANCE;
        }
        return newMessageInfo;
    }
}
