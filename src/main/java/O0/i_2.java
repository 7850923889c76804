package O0;

import P0.j_2;

/**
 * An index of the segments of a media stream: segment numbers, their times and durations in
 * microseconds, and the byte range each is read from.
 */
public interface i_2 {
    // Whether the segments are listed explicitly.
    boolean A();

    // The first segment number.
    long G();

    // The segment count.
    long M(long periodDurationUs);

    // The count of segments available now.
    long N(long periodDurationUs, long nowUnixTimeUs);

    // The start time of a segment.
    long b(long segmentNum);

    // The number of the segment that holds a time.
    long d(long timeUs, long periodDurationUs);

    // The duration of a segment.
    long e(long segmentNum, long periodDurationUs);

    // The first segment number available now.
    long k(long periodDurationUs, long nowUnixTimeUs);

    // The time the next segment becomes available, or the unset time.
    long p(long periodDurationUs, long nowUnixTimeUs);

    // The byte range of a segment.
    j_2 t(long segmentNum);
}
