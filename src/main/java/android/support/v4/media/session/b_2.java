package android.support.v4.media.session;

import java.util.concurrent.Executor;

/**
 * Shared executors.
 */
public final class b_2 {
    private static final Executor DIRECT = Runnable::run;

    private b_2() {
    }

    /** Runs each task at once on the calling thread. */
    public static Executor d() {
        return DIRECT;
    }
}
