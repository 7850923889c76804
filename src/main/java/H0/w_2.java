package H0;

import java.util.Arrays;

/**
 * Searches over sorted arrays.
 */
public final class w_2 {

    /**
     * Returns the index of the last value at or below the target in an ascending array, the first
     * of several equal ones. When every value is above the target this is -1, or 0 if stayInBounds.
     * For example, {10, 20, 30} and 25 gives 1.
     */
    public static int f(long[] values, long target, boolean stayInBounds) {
        int index = Arrays.binarySearch(values, target);
        if (index < 0) {
            index = -(index + 2);
        } else {
            while (index > 0 && values[index - 1] == target) {
                index--;
            }
        }
        return stayInBounds ? Math.max(0, index) : index;
    }
}
