package P0;

/**
 * A byte range of a resource: its start, its length and the address it is relative to (null for
 * the stream's own).
 */
public final class j_2 {
    public final long start;
    public final long length;
    public final String referenceUri;

    public j_2(long start, long length, String referenceUri) {
        this.start = start;
        this.length = length;
        this.referenceUri = referenceUri;
    }
}
