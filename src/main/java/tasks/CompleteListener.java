package tasks;

/**
 * Called when a task completes, whatever its outcome.
 */
public interface CompleteListener {
    void close(TaskResult result);
}
