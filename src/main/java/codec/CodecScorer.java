package codec;

/**
 * Scores a codec (a CodecInfo) for a format; a higher score is a better match.
 */
public interface CodecScorer {
    int countMatches(Object codec);
}
