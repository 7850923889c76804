package completer;

/**
 * Starts the work that completes a future and returns a key naming that work (for debugging).
 */
public interface Resolver {
    Object takeKey(Completer completer);
}
