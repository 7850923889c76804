package text.splitter;

/**
 * Where a SplitterIterator stands: NOT_READY before the next piece is computed, READY with a
 * piece waiting, DONE at the end, FAILED after computing a piece threw.
 */
public enum IterState {
    READY,
    NOT_READY,
    DONE,
    FAILED
}
