package shared;

import android.util.Log;

/**
 * Writes scanner events to the Android log, each tagged with the session it belongs to.
 */
public final class EventLogger {
    private static final String TAG = "EventLogger";

    private final String sessionId;

    public EventLogger(String sessionId) {
        this.sessionId = sessionId;
    }

    public String sessionId() {
        return sessionId;
    }

    /**
     * Logs one event at the given android.util.Log priority.
     */
    public void log(LogEvent args, EventKind kind, String sessionId, int priority) {
        Log.println(priority, TAG, kind + " session=" + sessionId + " " + args);
    }
}
