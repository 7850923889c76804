package transcode;

/**
 * One FFmpeg run.
 */
public final class TranscodeSession {
    /** The run's return code, or null while it has not finished. */
    public volatile Integer returnCode;
}
