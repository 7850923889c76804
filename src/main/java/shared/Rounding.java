package shared;

public final class Rounding {
    private Rounding() {
    }

    // The nearest int; a NaN can't be rounded.
    public static int round(float value) {
        if (Float.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return Math.round(value);
    }
}
