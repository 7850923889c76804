package strategy;

/**
 * The splitter's configuration: the matcher that accepts separator characters.
 */
public final class SplitterConfig {
    public final Object matcher;

    public SplitterConfig(Object matcher) {
        this.matcher = matcher;
    }
}
