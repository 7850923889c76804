package loader;

import java.util.concurrent.Executor;

import request.ImageRequest;

/**
 * A request registered with a load job and the executor its callbacks run on. Two entries are
 * equal when they hold the same request, whatever the executor.
 */
public final class CallbackEntry {
    public final ImageRequest request;
    public final Executor executor;

    public CallbackEntry(ImageRequest request, Executor executor) {
        this.request = request;
        this.executor = executor;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CallbackEntry && request.equals(((CallbackEntry) other).request);
    }

    @Override
    public int hashCode() {
        return request.hashCode();
    }
}
