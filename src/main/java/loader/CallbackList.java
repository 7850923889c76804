package loader;

import java.util.ArrayList;
import java.util.List;

/**
 * The requests registered with a load job. Guarded by the job's lock.
 */
public final class CallbackList {
    public final List<CallbackEntry> entries = new ArrayList<>(2);
}
