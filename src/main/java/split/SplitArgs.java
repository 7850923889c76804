package split;

/**
 * What one split call hands to the iterator: its options and the most pieces it may give.
 */
public final class SplitArgs {
    public final Object options;
    public final int limit;

    public SplitArgs(Object options, int limit) {
        this.options = options;
        this.limit = limit;
    }
}
