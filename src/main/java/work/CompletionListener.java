/*
 * Single-method callback that receives a PendingTask; TaskRunnable kind 11 passes it the task
 * itself.
 */
package work;

public interface CompletionListener {

    void onComplete(PendingTask task);
}
