package tasks;

/**
 * The outcome of a completed task, handed to a CompleteListener.
 */
public class TaskResult {
}
