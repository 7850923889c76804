package request;

import android.util.Log;

/**
 * One image load request. Its state is guarded by lock.
 */
public class ImageRequest {
    private static final String TAG = "ImageRequest";

    public final StateVerifier verifier = new StateVerifier();
    public final Object lock = new Object();
    /** The failure the load ended with, or null while it has not failed. */
    public Throwable failure;

    /**
     * Marks the load as failed with the given failure and logs it at the priority
     * maxLogLevel (an android.util.Log level).
     */
    public void onLoadFailed(Throwable failure, int maxLogLevel) {
        verifier.assertNotRecycled();
        synchronized (lock) {
            this.failure = failure;
            Log.println(maxLogLevel, TAG, "Load failed: " + failure);
        }
    }
}
