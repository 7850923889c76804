package support;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Reads the result of a future that is expected to be finished already.
 */
public final class FutureResults {

    private FutureResults() {
    }

    /**
     * Returns the result of a finished future. A future that is not done yet is a caller error
     * (IllegalStateException); a failed one throws its ExecutionException and a cancelled one its
     * CancellationException. Interrupts while reading are not given up on but restored afterwards.
     */
    public static Object getDone(Future future) throws ExecutionException {
        if (!future.isDone()) {
            throw new IllegalStateException("Future was expected to be done: " + future);
        }
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
