/*
 * Joins a prefix and a suffix as they stand, with no separator between them.
 */
package strings;

public final class PathBuilder {
    private PathBuilder() {
    }

    public static String concat(String prefix, String suffix) {
        // A null prefix or suffix shows up in the result as the text "null".
        return prefix + suffix;
    }
}
