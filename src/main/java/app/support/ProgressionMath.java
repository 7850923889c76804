package app.support;

public final class ProgressionMath {
    private ProgressionMath() {
    }

    /**
     * Returns the last element of the progression from start towards end by step: end itself
     * when it is reached exactly, otherwise the last element before it. When the progression is
     * empty (start past end in the step's direction) end is returned.
     */
    public static int lastElement(int start, int end, int step) {
        if (step > 0) {
            return start >= end ? end : end - differenceModulo(end, start, step);
        }
        if (step < 0) {
            return start <= end ? end : end + differenceModulo(start, end, -step);
        }
        throw new IllegalArgumentException("Step is zero.");
    }

    // (a - b) mod c, computed without overflow, in 0 until c.
    private static int differenceModulo(int a, int b, int c) {
        return mod(mod(a, c) - mod(b, c), c);
    }

    private static int mod(int a, int b) {
        int mod = a % b;
        return mod >= 0 ? mod : mod + b;
    }
}
