package offsets;

/**
 * Holds an offset that a fetch task hands out.
 */
public class OffsetHolder {
    public final long offset;

    public OffsetHolder(long offset) {
        this.offset = offset;
    }
}
