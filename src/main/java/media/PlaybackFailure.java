package media;

/**
 * A failure that stopped playback.
 */
public class PlaybackFailure extends Exception {

    public PlaybackFailure(String message) {
        super(message);
    }
}
