package executors;

import java.util.concurrent.Executor;

/**
 * Executors shared by the image loader and the fetch tasks.
 */
public final class ExecutorRegistry {
    /** Runs each task at once on the calling thread. */
    public static final Executor direct = Runnable::run;

    private ExecutorRegistry() {
    }
}
