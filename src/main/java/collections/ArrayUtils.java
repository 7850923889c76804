package collections;

import java.util.Arrays;
import java.util.List;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    // A list view of the array.
    public static <T> List<T> asList(T[] values) {
        return Arrays.asList(values);
    }
}
