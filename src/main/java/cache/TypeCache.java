package cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Barcode value types looked up so far; cleared when a scanner is released.
 */
public final class TypeCache {
    public static final Map<Object, Object> entries = new ConcurrentHashMap<>();

    private TypeCache() {
    }
}
