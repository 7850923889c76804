package media.datasource;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Holds the counter a failure listener writes the position into.
 */
public final class PositionHolder {
    public final AtomicLong position;

    public PositionHolder(AtomicLong position) {
        this.position = position;
    }
}
