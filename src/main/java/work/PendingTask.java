package work;

/**
 * A result that is set once, later than the task is handed out.
 */
public final class PendingTask {
    private final Object lock = new Object();
    private boolean complete;
    private Object result;

    /**
     * Sets the result unless one was set before; returns whether this call set it.
     */
    public boolean trySetResult(Object result) {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            this.result = result;
            return true;
        }
    }

    public Object getResult() {
        synchronized (lock) {
            return result;
        }
    }
}
