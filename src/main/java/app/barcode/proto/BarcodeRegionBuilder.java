/*
 * Extends b0_2; only this package can construct it, passing a BarcodeRegion instance.
 */
package app.barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.b0_2;

public final class BarcodeRegionBuilder extends b0_2 {
    BarcodeRegionBuilder(BarcodeRegion defaultInstance) {
        super(defaultInstance);
    }
}
