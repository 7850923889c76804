package app.task;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {

    @Test
    public void oneManagerRunsTasksOnItsPoolAndHandlersAreAsynchronous() throws Exception {
        TaskManager manager = TaskManager.getInstance();
        assertSame(manager, TaskManager.getInstance());
        String thread = manager.runner.executor.submit(() -> Thread.currentThread().getName()).get(5, TimeUnit.SECONDS);
        assertTrue(thread, thread.startsWith("pool-2-thread-"));

        Handler handler = TaskRunner.createHandler(Looper.getMainLooper());
        assertSame(Looper.getMainLooper(), handler.getLooper());
        Field async = Handler.class.getDeclaredField("mAsynchronous");
        async.setAccessible(true);
        assertTrue((Boolean) async.get(handler));
    }
}
