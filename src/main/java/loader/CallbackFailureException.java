package loader;

/**
 * Wraps an exception thrown by a request's callback, not by the loader itself.
 */
public final class CallbackFailureException extends RuntimeException {

    public CallbackFailureException(Throwable cause) {
        super("Exception thrown by a load callback", cause);
    }
}
