package work;

/**
 * The side that completes a PendingTask; the task is handed to whoever waits for it.
 */
public final class TaskSource {
    public final PendingTask task = new PendingTask();
}
