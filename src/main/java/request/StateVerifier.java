package request;

/**
 * Tells whether a request was recycled; a recycled request must not be used again.
 */
public final class StateVerifier {
    public volatile boolean recycled;

    public void assertNotRecycled() {
        if (recycled) {
            throw new IllegalStateException("Already released");
        }
    }
}
