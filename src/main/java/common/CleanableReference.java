package common;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.Set;

/**
 * Tracks an object and runs a cleanup action once the object is gone. While it waits it stays
 * in its registry, which keeps the reference itself reachable; the cleaner takes it out of the
 * registry before clearing it.
 */
public final class CleanableReference extends PhantomReference<Object> {
    public final Set<CleanableReference> registry;
    private final Runnable cleanup;

    public CleanableReference(Object referent, ReferenceQueue<Object> queue,
            Set<CleanableReference> registry, Runnable cleanup) {
        super(referent, queue);
        this.registry = registry;
        this.cleanup = cleanup;
        registry.add(this);
    }

    /**
     * Clears the reference and runs the cleanup action.
     */
    @Override
    public void clear() {
        super.clear();
        cleanup.run();
    }
}
