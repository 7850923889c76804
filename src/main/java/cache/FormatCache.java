package cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Barcode formats looked up so far; cleared when a scanner is released.
 */
public final class FormatCache {
    public static final Map<Object, Object> entries = new ConcurrentHashMap<>();

    private FormatCache() {
    }
}
