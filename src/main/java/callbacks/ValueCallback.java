package callbacks;

/**
 * Receives a value once it is there.
 */
public interface ValueCallback {
    void deliver(Object value);
}
