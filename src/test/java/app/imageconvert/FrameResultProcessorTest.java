/*
 * Drives FrameResultProcessor.analyzeResults against a ScannerController whose result listener
 * records each call's results, image, width and height. The tests cover three paths:
 * de-duplication in NO_DUPLICATES mode, filtering by a fractional scan window, and returning the
 * frame as a rotated PNG converted from YUV planes through RenderScript. A shadow of Allocation
 * captures the bytes handed to RenderScript and counts destroyed allocations, so the tests can
 * check how the planes are packed byte by byte.
 */
package app.imageconvert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.Image;
import android.renderscript.Allocation;

import androidx.camera.core.impl.d0_2;

import barcode.BarcodeData;
import barcode.DetectedCode;

import camera.FrameInfo;

import modes.DetectionMode;

import preview.CameraHandle;
import preview.CameraSession;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrameResultProcessorTest.CapturingAllocation.class)
public class FrameResultProcessorTest {
    // Keeps the YUV bytes the frame is handed to RenderScript with, and counts destroyed ones.
    @Implements(Allocation.class)
    public static class CapturingAllocation {
        static byte[] yuv;
        static int destroyed;

        @Implementation
        protected void copyFrom(byte[] data) {
            // Each copyFrom overwrites the static copy, so after processing, it holds the last
            // frame's packed bytes.
            yuv = data.clone();
        }

        @Implementation
        protected void destroy() {
            destroyed++;
        }
    }

    private final ScannerController controller = new ScannerController();
    private final List<Object[]> calls = new ArrayList<>();

    @Before
    public void setUp() {
        controller.host = RuntimeEnvironment.getApplication();
        // Each listener call is stored as [results, image, width, height] so the tests can read it
        // by index.
        controller.resultListener = (results, image, width, height) -> calls.add(new Object[] {results, image, width, height});
    }

    private static DetectedCode code(String value, Rect bounds) {
        return new DetectedCode(new BarcodeData(value), bounds);
    }

    private void process(FrameInfo frame, Image image, DetectedCode... codes) {
        new FrameResultProcessor(controller, frame, image).analyzeResults(Arrays.asList(codes));
    }

    /**
     * Flattens one call's result maps into "rawValue:bounds;" pairs for a compact comparison.
     */
    private String values(int call) {
        StringBuilder out = new StringBuilder();
        for (Map<String, Object> map : (List<Map<String, Object>>) calls.get(call)[0]) {
            out.append(map.get("rawValue")).append(':').append(map.get("bounds")).append(';');
        }
        return out.toString();
    }

    @Test
    public void noDuplicatesReportsASetOfCodesOnlyWhenItChanges() {
        controller.detectionMode = DetectionMode.NO_DUPLICATES;
        FrameInfo frame = new FrameInfo(640, 480);
        // The first set (b, a, null) is reported. The same values in another order, an empty frame
        // and the first set again are not; only the changed set {a} is.
        process(frame, null, code("b", null), code("a", null), code(null, null));
        process(frame, null, code("a", null), code("b", null));
        process(frame, null);
        process(frame, null, code("b", null), code("a", null));
        process(frame, null, code("a", null));
        assertEquals(2, calls.size());
        assertEquals("b:null;a:null;null:null;", values(0));
        assertEquals("a:null;", values(1));
        // Without returnImage there is no image, and the height slot is null as well.
        assertNull(calls.get(0)[1]);
        assertNull(calls.get(0)[3]);
    }

    @Test
    public void theScanWindowKeepsOnlyCodesInsideIt() {
        controller.detectionMode = DetectionMode.NORMAL;
        // Fractions of the 640x480 frame as left, top, right, bottom: 0.1*640=64, 0.2*480=96,
        // 0.9*640=576, 0.8*480=384.
        controller.scanWindow = Arrays.asList(0.1, 0.2, 0.9, 0.8);
        FrameInfo frame = new FrameInfo(640, 480);
        DetectedCode inside = code("in", new Rect(64, 96, 576, 384));
        // The "out" box starts at 63, one pixel left of the window, so it is dropped, and a code
        // with no bounds is dropped too.
        process(frame, null, inside, code("out", new Rect(63, 96, 100, 200)), code("none", null));
        // NORMAL mode does not de-duplicate, so the same code is reported again.
        process(frame, null, inside);
        process(frame, null, code("out", new Rect(0, 0, 10, 10)));
        // With NaN as the left edge, even the inside code is no longer reported, which keeps the
        // count at 2.
        controller.scanWindow = Arrays.asList(Double.NaN, 0.2, 0.9, 0.8);
        process(frame, null, inside);
        assertEquals(2, calls.size());
        assertEquals("in:[64, 96, 576, 384];", values(0));
        assertEquals(values(0), values(1));
    }

    /**
     * Builds a fake Image from three plane buffers: the Y plane always has pixel stride 1, while
     * both chroma planes share the given pixel and row strides.
     */
    private static Image image(int width, int height, int pixelStride, int yRowStride, int uvRowStride, byte[] y, byte[] u, byte[] v) {
        ByteBuffer[] buffers = {ByteBuffer.wrap(y), ByteBuffer.wrap(u), ByteBuffer.wrap(v)};
        Image.Plane[] planes = new Image.Plane[3];
        for (int i = 0; i < 3; i++) {
            int index = i;
            planes[i] = new Image.Plane() {
                public int getRowStride() { return index == 0 ? yRowStride : uvRowStride; }
                public int getPixelStride() { return index == 0 ? 1 : pixelStride; }
                public ByteBuffer getBuffer() { return buffers[index]; }
            };
        }
        return new Image() {
            public int getFormat() { return 35; }
            public int getWidth() { return width; }
            public int getHeight() { return height; }
            public long getTimestamp() { return 0; }
            public int getTransform() { return 0; }
            public int getScalingMode() { return 0; }
            public Image.Plane[] getPlanes() { return planes; }
            public void close() { }
        };
    }

    @Test
    public void returnImageAddsTheRotatedFrameAsPng() {
        controller.returnImage = true;
        FrameInfo frame = new FrameInfo(4, 2);
        // Planar chroma with padded rows: the padding (9) is dropped.
        process(frame, image(4, 2, 1, 6, 3, new byte[] {1, 2, 3, 4, 9, 9, 5, 6, 7, 8}, new byte[] {10, 11, 9},
                new byte[] {20, 21, 9}), code("a", null));
        // The output is the Y rows without padding, then all U bytes, then all V bytes: 8 + 2 + 2
        // = 12 bytes.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 20, 21}, CapturingAllocation.yuv);

        // Interleaved chroma (V first) with padded rows: the last row is read through the U view.
        byte[] y = {1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 3, 4, 5, 6, 7, 8};
        byte[] chroma = {20, 10, 21, 11, 9, 9, 22, 12, 23, 13};
        // U and V are overlapping 9-byte views of one interleaved buffer, with V starting at
        // offset 0 and U at offset 1.
        process(frame, image(4, 4, 2, 4, 6, y, Arrays.copyOfRange(chroma, 1, 10), Arrays.copyOf(chroma, 9)), code("b", null));
        // The 16 Y bytes come first, then chroma interleaved as V,U with the padding bytes 9, 9
        // left out.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 3, 4, 5, 6, 7, 8, 20, 10, 21, 11, 22, 12, 23, 13},
                CapturingAllocation.yuv);

        // Interleaved chroma without padding: the V view ends a byte short and the last U fills it.
        controller.camera = new CameraHandle(new CameraSession(new d0_2(() -> 180)));
        process(frame, image(4, 2, 2, 4, 4, Arrays.copyOf(y, 8), new byte[] {10, 21, 11}, new byte[] {20, 10, 21}),
                code("c", null));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 20, 10, 21, 11}, CapturingAllocation.yuv);

        // 90 degrees without camera info turns 4x2 into 2x4; the camera's 180 keeps it.
        assertEquals(Arrays.asList(2, 4, 4, 2), Arrays.asList(calls.get(0)[2], calls.get(0)[3], calls.get(2)[2], calls.get(2)[3]));
        byte[] png = (byte[]) calls.get(0)[1];
        // The PNG of the first frame decodes to a height of 4, matching the 2x4 rotation; three
        // frames with two allocations each give the 6 destroyed allocations.
        assertEquals(4, BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());
        assertEquals("a:null;", values(0));
        // each frame's input and output allocations are destroyed with it
        assertEquals(6, CapturingAllocation.destroyed);
    }

    @Test(expected = IllegalArgumentException.class)
    public void chromaPlanesWithDifferentStridesAreRefused() {
        controller.returnImage = true;
        Image frame = image(4, 2, 1, 4, 2, new byte[8], new byte[2], new byte[2]);
        Image.Plane[] planes = frame.getPlanes();
        Image odd = image(4, 2, 2, 4, 4, new byte[8], new byte[3], new byte[3]);
        // Swaps in a V plane with pixel stride 2 and row stride 4, while U keeps pixel stride 1
        // and row stride 2.
        planes[2] = odd.getPlanes()[2];
        process(new FrameInfo(4, 2), frame, code("a", null));
    }
}
