package j1;

/**
 * An index of the chunks of a stream: the count (a), and for each chunk its size in bytes (b), its
 * byte offset (c), its duration (d) and its start time (e), times in microseconds.
 */
public final class j_2 {
    public final int a;
    public final int[] b;
    public final long[] c;
    public final long[] d;
    public final long[] e;

    public j_2(int[] sizes, long[] offsets, long[] durationsUs, long[] timesUs) {
        this.a = sizes.length;
        this.b = sizes;
        this.c = offsets;
        this.d = durationsUs;
        this.e = timesUs;
    }
}
