package common;

public final class Checks {
    private Checks() {
    }

    /**
     * Checks that index is a position in a sequence of the given size: 0 through size, both
     * included. Throws IndexOutOfBoundsException otherwise.
     */
    public static void checkPosition(int index, int size) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("index (" + index + ") must be in 0.." + size);
        }
    }
}
