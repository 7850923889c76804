package loader;

/**
 * One image load shared by the requests in callbacks. The job's own monitor guards its state.
 */
public final class LoadJob {
    public final CallbackList callbacks = new CallbackList();
    /** The failure the load ended with. */
    public Throwable failure;
    /** Callbacks handed out and not yet finished. */
    public int pending;

    public synchronized void decrementPending() {
        pending--;
    }
}
