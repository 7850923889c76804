/*
 * Checks the barcode-detector protobuf messages by taking each one from its builder's b field,
 * filling it through static setters and reading its private fields by reflection. The assertions
 * pin down the presence bits the setters set, the defaults a fresh message starts with, and that
 * repeated fields grow without being shared between messages.
 */
package app.barcode.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.N_2;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BarcodeProtoTest {
    /**
     * Reads a declared field by name through reflection, so a renamed field makes the lookup throw
     * NoSuchFieldException.
     */
    private static Object field(Object message, String name) throws Exception {
        Field f = message.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(message);
    }

    @Test
    public void messagesAreBuiltThroughTheirBuildersAndStaticSetters() throws Exception {
        BarcodeRegion region = (BarcodeRegion) BarcodeRegion.newBuilder().b;
        BarcodeRegion.setLeft(region, 3);
        BarcodeRegion.setTop(region, 4);
        // the first add copies the shared empty list; later adds grow the copy past its 10 slots
        for (int i = 0; i < 11; i++) {
            BarcodeRegion.addXs(region, i);
        }
        BarcodeRegion.addYs(region, 7f);
        // After the two setters, bitField0 is 3, meaning bits 0 and 1 are set.
        assertEquals(3, field(region, "bitField0"));
        assertEquals(4, field(region, "top"));
        assertEquals(11, ((List<?>) field(region, "xs")).size());
        // Ints added to xs come back as floats, so index 10 holds 10f.
        assertEquals(10f, ((List<?>) field(region, "xs")).get(10));
        assertEquals(Arrays.asList(7f), field(region, "ys"));
        BarcodeRegion other = (BarcodeRegion) BarcodeRegion.newBuilder().b;
        // Each newBuilder call yields a new message with its own empty xs, so the adds on region
        // do not leak into it.
        assertNotSame(region, other);
        assertTrue(((List<?>) field(other, "xs")).isEmpty());

        BarcodeRegionListBuilder listBuilder = BarcodeRegionList.newBuilder();
        BarcodeRegionList list = (BarcodeRegionList) listBuilder.b;
        BarcodeRegionList.addRegion(list, region);
        BarcodeRegionList.addRegion(list, other);
        assertEquals(Arrays.asList(region, other), field(list, "regions"));
        assertTrue(((List<?>) field(BarcodeRegionList.newBuilder().b, "regions")).isEmpty());

        DetectorOptions options = (DetectorOptions) DetectorOptions.newBuilder().b;
        DetectorOptions.setRegions(options, list);
        DetectorOptions.setPayload(options, N_2.b);
        assertSame(list, field(options, "regions"));
        // 34 means bits 1 and 5 are set, and maxResults is already 10 without any setter.
        assertEquals(34, field(options, "bitField0"));
        assertEquals(10, field(options, "maxResults"));

        ModelConfig config = (ModelConfig) ModelConfig.newBuilder().b;
        ModelConfig.setWeights(config, N_2.b);
        ModelConfig.setOffsets(config, N_2.b);
        // 10 means bits 1 and 3 are set, and overlap starts at 0.85.
        assertEquals(10, field(config, "bitField0"));
        assertEquals(0.85f, field(config, "overlap"));
    }

    @Test(expected = NullPointerException.class)
    public void aNullPayloadIsRefused() {
        DetectorOptions.setPayload((DetectorOptions) DetectorOptions.newBuilder().b, null);
    }
}
