package extractor;

/**
 * Turns a position in microseconds into a sample index within the stream.
 */
public interface TimestampConverter {
    long clampPosition(long positionUs);
}
