package completer;

/**
 * Completes the future a Resolver was handed for.
 */
public interface Completer {
    void set(Object value);
}
