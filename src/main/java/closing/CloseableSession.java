package closing;

/**
 * A session that is closed when its task completes.
 */
public interface CloseableSession {
    void close();
}
