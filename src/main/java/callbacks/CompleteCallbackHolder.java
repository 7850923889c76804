package callbacks;

import transcode.TranscodeSession;

/**
 * Holds the callback called when any FFmpeg session completes.
 */
public final class CompleteCallbackHolder {
    public final SessionCallback callback;

    public CompleteCallbackHolder(SessionCallback callback) {
        this.callback = callback;
    }

    public interface SessionCallback {

        void onComplete(TranscodeSession session);
    }
}
