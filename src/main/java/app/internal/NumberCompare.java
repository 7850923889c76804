package app.internal;

public final class NumberCompare {
    private NumberCompare() {
    }

    /**
     * Returns a negative number, zero or a positive number as a is less than, equal to or greater
     * than b.
     */
    public static int compare(int a, int b) {
        return Integer.compare(a, b);
    }
}
