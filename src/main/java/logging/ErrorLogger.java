package logging;

import android.util.Log;

/**
 * Logs the name of a P2P result code.
 */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void log(String message) {
        Log.d("P2PError", message);
    }
}
