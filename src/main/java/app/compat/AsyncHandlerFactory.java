package app.compat;

import android.os.Handler;
import android.os.Looper;

/**
 * Creates handlers whose messages are asynchronous (API 28 and later).
 */
public final class AsyncHandlerFactory {

    private AsyncHandlerFactory() {
    }

    public static Handler create(Looper looper) {
        return Handler.createAsync(looper);
    }
}
