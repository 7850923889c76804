package results;

/**
 * A running task and where its failures go.
 */
public class TaskHandle {
    public final FailureSink failureSink;

    public TaskHandle(FailureSink failureSink) {
        this.failureSink = failureSink;
    }
}
