package mapping;

import app.async.ExecutorFuture;

/**
 * Maps a value to a future of the result.
 */
public interface AsyncMapping {
    ExecutorFuture map(Object input);
}
