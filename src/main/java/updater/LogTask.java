package updater;

import shared.EventKind;
import shared.EventLogger;
import shared.LogEvent;

/**
 * Logs one event through an EventLogger when run, so the logging can happen on another thread.
 */
public final class LogTask implements Runnable {
    private final EventLogger logger;
    private final LogEvent args;
    private final EventKind kind;
    private final String sessionId;
    /** The android.util.Log priority to log at. */
    private final int priority;

    public LogTask(EventLogger logger, LogEvent args, EventKind kind, String sessionId, int priority) {
        this.logger = logger;
        this.args = args;
        this.kind = kind;
        this.sessionId = sessionId;
        this.priority = priority;
    }

    @Override
    public void run() {
        logger.log(args, kind, sessionId, priority);
    }
}
