package H0;

/**
 * Checks of what a caller hands in.
 */
public final class a_2 {

    // Throws IllegalArgumentException when the expression is false.
    public static void e(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
