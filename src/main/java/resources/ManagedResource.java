package resources;

/**
 * A resource that is closed when its task completes.
 */
public interface ManagedResource {
    void close();
}
