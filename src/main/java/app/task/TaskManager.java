/*
 * Supplies one lazily created, process-wide TaskManager through double-checked locking on a
 * volatile field, and each manager owns its own TaskRunner.
 */
package app.task;

import app.support.ExecutorBase;

public final class TaskManager extends ExecutorBase {
    public final TaskRunner runner = new TaskRunner();
    public static volatile TaskManager instance;

    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized(TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

}
