package V1;

/**
 * Holds the AtomicLong (b) a failure listener writes the position into.
 */
public final class K_2 {
    public final Object b;

    public K_2(Object b) {
        this.b = b;
    }
}
