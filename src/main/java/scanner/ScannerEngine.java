package scanner;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import shared.EventLogger;

/**
 * A barcode scanner shared by several users: refCount counts them, and the detector is released
 * when the last one lets go.
 */
public final class ScannerEngine {
    /** Set once any engine has been closed. */
    public static volatile boolean closedOnce;

    public final AtomicInteger refCount = new AtomicInteger();
    public final AtomicBoolean inUse = new AtomicBoolean();
    public final Detector detector;
    public final EventLogger logger;
    /** Whether the detector runs the thick (bundled) model rather than the thin one. */
    public final boolean thickModel;
    /** The barcode formats to scan for, one bit a format. */
    public final int options;

    public ScannerEngine(Detector detector, EventLogger logger, boolean thickModel, int options) {
        this.detector = detector;
        this.logger = logger;
        this.thickModel = thickModel;
        this.options = options;
    }

    /** The native detector behind the engine. */
    public interface Detector {
        void release();
    }
}
