/*
 * Integer interval that compares and hashes by its two bounds only, treating every range whose
 * first exceeds its last as one empty value.
 */
package app.range;

public final class IntRange extends IntInterval {
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    public IntRange(int first, int last, int step) {
        super(first, last, step);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof IntRange) {
            // Any two empty ranges are equal whatever their bounds, and the step is never
            // compared.
            if (isEmpty() && ((IntRange) obj).isEmpty()) {
                return true;
            }
            if (first == ((IntInterval) obj).first) {
                if (last == ((IntInterval) obj).last) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // For 2..5 this gives 2*31+5 = 67; all empty ranges hash to -1, which keeps hashing
        // consistent with equals.
        return (first * 31) + last;
    }

    @Override
    public final boolean isEmpty() {
        return first > last;
    }

    @Override
    public final String toString() {
        return first + ".." + last;
    }
}
