package transforms;

import app.async.ExecutorFuture;

/**
 * Turns a result into a future of the next one.
 */
public interface AsyncTransform {
    ExecutorFuture apply(Object result);
}
