package util;

/**
 * Small numeric helpers.
 */
public final class ArrayUtil {

    private ArrayUtil() {
    }

    /** value limited to [min, max]. */
    public static long constrainValue(long value, long min, long max) {
        return Math.max(min, Math.min(value, max));
    }
}
