/*
 * Owns a fixed pool of four threads built by PoolThreadFactory, and builds Handlers for a given
 * Looper that ask for asynchronous messaging.
 */
package app.task;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.compat.AsyncHandlerFactory;
import app.support.ExecutorBase;
import app.threads.PoolThreadFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskRunner extends ExecutorBase {
    public volatile Handler mainHandler;
    public final Object lock = new Object();
    public final ExecutorService executor = Executors.newFixedThreadPool(4, new PoolThreadFactory(2));

    // 创建异步 Handler，反射失败时退回普通 Handler
    public static Handler createHandler(Looper looper) {
        // From API 28 the work goes to AsyncHandlerFactory, so the reflective path runs only on
        // older releases.
        if (Build.VERSION.SDK_INT >= 28) {
            return AsyncHandlerFactory.create(looper);
        }
        try {
            // Reaches the hidden Handler constructor whose boolean true marks its messages
            // asynchronous, so sync barriers on the looper do not hold them back.
            return Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, Boolean.TYPE).newInstance(looper, null, true);
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
            return new Handler(looper);
        } catch (InvocationTargetException e) {
            return new Handler(looper);
        }
    }
}
