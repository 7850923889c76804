package results;

/**
 * Takes a successful result.
 */
public interface SuccessSink {
    void succeed(Object result);
}
