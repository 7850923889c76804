package results;

/**
 * Takes the message of a failure.
 */
public interface FailureSink {
    void fail(String message);
}
