package analytics;

import media.PlaybackFailure;

/**
 * Running playback metrics that events are applied to (see CallbackDispatcher.applyState).
 */
public class MetricsListener {
    public long droppedFrames;
    public long playedFrames;
    /** The last failure, not yet reported. */
    public PlaybackFailure pendingError;
    /** The data type of the last load that failed. */
    public int loadErrorDataType;
}
