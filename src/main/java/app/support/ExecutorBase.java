package app.support;

/**
 * Common base of the task executors (app.task.TaskManager, app.task.TaskRunner).
 */
public abstract class ExecutorBase {
}
