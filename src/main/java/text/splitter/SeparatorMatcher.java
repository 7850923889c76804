package text.splitter;

/**
 * Accepts the characters that separate the pieces of a split text.
 */
public interface SeparatorMatcher {
    boolean matches(char c);
}
