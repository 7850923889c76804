package o6;

/**
 * Searches in text.
 */
public final class e_2 {

    // Returns the index of the first c at or after startIndex, or -1. Bit 4 of defaultsMask leaves
    // ignoring case at its default, off; this search always matches case.
    public static int m(CharSequence text, char c, int startIndex, int defaultsMask) {
        return text.toString().indexOf(c, startIndex);
    }
}
