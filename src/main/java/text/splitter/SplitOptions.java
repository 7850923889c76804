package text.splitter;

/**
 * The options of one split, carried in SplitArgs.options and kept by the iterator.
 */
public final class SplitOptions {
}
