/*
 * Exercises TaskRunnable, a Runnable built from a target, a kind and a second argument, whose run
 * dispatches on the kind to a different piece of work. Each test builds the target and argument
 * for one kind, calls run directly on the test thread, and checks the side effects on the objects
 * it passed in. Robolectric supplies the Android services, activity lifecycle, captured logs and
 * started intents that the kinds touch, so no device is needed.
 */
package app.async;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;

import api.ApiKey;
import api.ApiManager;
import cache.FormatCache;
import cache.TypeCache;
import callbacks.CompleteCallbackHolder;
import clients.ServiceClient;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.tencent.bugly.proguard.I_2;
import com.tencent.bugly.proguard.ai;
import com.tencent.bugly.proguard.ay;
import common.CleanableReference;
import common.SharedExecutor;
import components.LazyCollection;
import helpers.AccountAccess;
import lifecycle.ActivityTracker;
import loader.CallbackEntry;
import loader.CallbackFailureException;
import loader.LoadJob;
import media.AudioCapture;
import media.FontLoadState;
import request.ImageRequest;
import results.ConnectionStatus;
import scanner.ScannerEngine;
import shared.EventLogger;
import transcode.TranscodeSession;
import updater.ApkInstaller;
import work.ListenerRecord;
import work.PendingTask;
import work.TaskSource;

import java.io.File;
import java.lang.ref.ReferenceQueue;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnableTest {

    /**
     * A FutureTask that also satisfies ExecutorFuture, so kind 0 can read its outcome; a test runs
     * it beforehand or leaves it unrun to decide whether it holds a value, a failure or nothing
     * yet.
     */
    static final class TestFuture extends FutureTask implements ExecutorFuture {
        TestFuture(Callable<Object> work) {
            super(work);
        }

        @Override
        public void execute(Runnable listener, Executor executor) {
            // Kind 0 does not add listeners.
        }
    }

    /**
     * Collects whatever kind 0 hands to either callback method in one list, so a test can check
     * successes and failures the same way.
     */
    static class Recorder implements Callback {
        final List<Object> got = new ArrayList<>();

        @Override
        public void onSuccess(Object result) {
            got.add(result);
        }

        @Override
        public void onFailure(Throwable error) {
            got.add(error);
        }
    }

    /**
     * Runs kind 0 once and returns the first thing delivered; if nothing was delivered, get(0)
     * throws IndexOutOfBoundsException.
     */
    private static Object runKind0(TestFuture future) {
        Recorder callback = new Recorder();
        new TaskRunnable(future, 0, callback).run();
        return callback.got.get(0);
    }

    @Test
    public void kind0HandsTheFinishedResultOrItsUnwrappedFailureToTheCallback() {
        TestFuture ok = new TestFuture(() -> "value");
        // Running the future first makes its result ready before kind 0 reads it.
        ok.run();
        assertEquals("value", runKind0(ok));
        IllegalArgumentException cause = new IllegalArgumentException();
        TestFuture failed = new TestFuture(() -> { throw cause; });
        failed.run();
        // The failure arrives unwrapped: it is the very exception the callable threw, not an
        // ExecutionException wrapped around it.
        assertSame(cause, runKind0(failed));
        // A future that was never run has no result, and kind 0 reports this to onFailure as an
        // IllegalStateException; the test returns, so run does not wait for the future.
        assertTrue(runKind0(new TestFuture(() -> "late")) instanceof IllegalStateException);

        Callback throwing = new Recorder() {
            @Override
            public void onSuccess(Object result) {
                throw new UnsupportedOperationException();
            }

            @Override
            public String toString() {
                return "cb";
            }
        };
        TaskRunnable task = new TaskRunnable(ok, 0, throwing);
        // An exception thrown by onSuccess is not caught by kind 0 and reaches the caller of run.
        assertThrows(UnsupportedOperationException.class, task::run);
        // toString wraps the callback's own toString, here "cb".
        assertEquals("TaskRunnable{cb}", task.toString());
    }

    @Test
    public void kind1DeliversTheFailureOnlyToARegisteredRequestAndCountsDown() {
        LoadJob job = new LoadJob();
        job.failure = new RuntimeException("gone");
        job.pending = 2;
        ImageRequest registered = new ImageRequest();
        // The entry's executor runs the callback inline, so the failure is already stored when run
        // returns.
        job.callbacks.entries.add(new CallbackEntry(registered, Runnable::run));
        new TaskRunnable(registered, 1, job).run();
        ImageRequest other = new ImageRequest();
        // The unregistered request receives nothing, yet pending still falls by one on each run,
        // from 2 to 0 over both runs.
        new TaskRunnable(other, 1, job).run();
        assertSame(job.failure, registered.failure);
        assertNull(other.failure);
        assertEquals(0, job.pending);
    }

    @Test
    public void kind1FailsOnARecycledRequestOrAThrowingCallbackWithoutCountingDown() {
        LoadJob job = new LoadJob();
        job.pending = 1;
        ImageRequest recycled = new ImageRequest();
        recycled.verifier.recycled = true;
        // A recycled request makes kind 1 throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new TaskRunnable(recycled, 1, job).run());
        ImageRequest throwing = new ImageRequest() {
            @Override
            public void onLoadFailed(Throwable failure, int maxLogLevel) {
                throw new IllegalStateException();
            }
        };
        // When onLoadFailed throws, kind 1 wraps the exception in CallbackFailureException.
        job.callbacks.entries.add(new CallbackEntry(throwing, null));
        assertThrows(CallbackFailureException.class, () -> new TaskRunnable(throwing, 1, job).run());
        // Neither failing run lowers the count.
        assertEquals(1, job.pending);
    }

    @Test
    public void kind2ReportsTheJobFinishedWithoutReschedule() {
        JobInfoSchedulerService service = Robolectric.setupService(JobInfoSchedulerService.class);
        // Kind 2 tells the scheduler service the job has finished without asking for a reschedule,
        // and the shadow records both flags.
        new TaskRunnable(service, 2, null).run();
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void kind3ClearsEachRegisteredReferenceOnceAndStopsWhenNoneIsLeft() {
        ReferenceQueue<Object> queue = new ReferenceQueue<>();
        Set<CleanableReference> registry = ConcurrentHashMap.newKeySet();
        List<String> cleaned = new ArrayList<>();
        CleanableReference kept = new CleanableReference(new Object(), queue, registry, () -> cleaned.add("kept"));
        CleanableReference taken = new CleanableReference(new Object(), queue, registry, () -> cleaned.add("taken"));
        // Dropping taken from the registry before it is enqueued means kind 3 must skip its
        // cleaner.
        registry.remove(taken);
        kept.enqueue();
        taken.enqueue();
        // Kind 3 polls the queue and runs the cleaner only for references still in the registry;
        // run returns once no registered reference is left, so the test does not hang.
        new TaskRunnable(queue, 3, registry).run();
        assertEquals(List.of("kept"), cleaned);
    }

    @Test
    public void kind4ReleasesTheDetectorAtZeroAndFailsBelowZero() throws Exception {
        List<String> released = new ArrayList<>();
        // The last argument 0b101 sets bits 0 and 2, which appear in the logged options as [1, 4].
        ScannerEngine engine = new ScannerEngine(() -> released.add("detector"), new EventLogger("s1"), true, 0b101);
        // With refCount at 2, the first release only lowers it to 1, so the detector stays loaded.
        engine.refCount.set(2);
        engine.inUse.set(true);
        TaskSource first = new TaskSource();
        FormatCache.entries.put(1, 1);
        new TaskRunnable(engine, 4, first).run();
        assertTrue(released.isEmpty() && engine.inUse.get());
        assertTrue(FormatCache.entries.isEmpty());
        // Even a release that leaves the detector loaded clears FormatCache and completes the task
        // source, so a later trySetResult returns false.
        assertFalse(first.task.trySetResult("x"));

        TypeCache.entries.put(1, 1);
        // The second release takes refCount to 0: the detector's release runs, inUse clears,
        // TypeCache is emptied and the static closedOnce flag is set.
        new TaskRunnable(engine, 4, new TaskSource()).run();
        assertEquals(List.of("detector"), released);
        assertFalse(engine.inUse.get());
        assertTrue(TypeCache.entries.isEmpty() && ScannerEngine.closedOnce);
        CountDownLatch drained = new CountDownLatch(1);
        // The close event is logged on the shared executor, so the test waits for a task queued
        // after it on the same executor before reading the log.
        SharedExecutor.INSTANCE.execute(drained::countDown);
        assertTrue(drained.await(5, TimeUnit.SECONDS));
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("EventLogger").get(0);
        assertEquals(Log.DEBUG, item.type);
        // The message carries the logger's session id, s1, and the options built from the bit
        // mask.
        assertEquals("ON_DEVICE_BARCODE_CLOSE session=s1 [null, null, TYPE_THICK, "
                + "ScannerOptionsRecord{type=12, options=[1, 4]}]", item.msg);

        // A third release would take refCount below zero, and that throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new TaskRunnable(engine, 4, new TaskSource()).run());
    }

    /**
     * Fake client that records fetchService arguments and disconnect reasons; refuse makes
     * fetchService throw SecurityException, and signIn is what requiresSignIn returns.
     */
    static final class Client implements ServiceClient {
        final List<Object> calls = new ArrayList<>();
        boolean signIn;
        boolean refuse;

        @Override
        public boolean requiresSignIn() {
            return signIn;
        }

        @Override
        public void fetchService(AccountAccess accessor, Set<?> scopes) {
            if (refuse) {
                throw new SecurityException();
            }
            calls.add(accessor);
            calls.add(scopes);
        }

        @Override
        public Set<?> getScopes() {
            return Set.of("own");
        }

        @Override
        public void disconnect(String reason) {
            calls.add(reason);
        }
    }

    @Test
    public void kind5ConnectsFetchesOrReportsTheFailure() {
        AudioCapture capture = new AudioCapture(8000, 16, null);
        ApiManager manager = new ApiManager();
        ApiKey key = new ApiKey();
        List<Integer> failures = new ArrayList<>();
        manager.handlers.put(key, (status, error) -> failures.add(status.code));
        Client client = new Client();
        capture.apiManager = manager;
        capture.apiKey = key;
        capture.client = client;

        // Status code 0 counts as success: the service is marked bound, and because no sign-in is
        // required it is fetched with a null accessor and the client's own scopes.
        new TaskRunnable(new ConnectionStatus(0), 5, capture).run();
        assertTrue(capture.serviceBound);
        assertEquals(Arrays.asList(null, Set.of("own")), client.calls);

        client.calls.clear();
        client.signIn = true;
        AccountAccess accessor = new AccountAccess() { };
        capture.accountAccessor = accessor;
        capture.scopes = Set.of("mine");
        // When sign-in is required, the capture's own accessor and scopes are passed instead.
        new TaskRunnable(new ConnectionStatus(0), 5, capture).run();
        assertEquals(Arrays.asList(accessor, Set.of("mine")), client.calls);

        client.calls.clear();
        client.signIn = false;
        client.refuse = true;
        // A SecurityException from fetchService disconnects the client with the broker message and
        // reports status 10 to the handler registered for the key.
        new TaskRunnable(new ConnectionStatus(0), 5, capture).run();
        // A non-zero status goes straight to the handler with its own code, so failures become
        // [10, 7] and no second disconnect is recorded.
        new TaskRunnable(new ConnectionStatus(7), 5, capture).run();
        assertEquals(List.of("Failed to get service from broker."), client.calls);
        assertEquals(List.of(10, 7), failures);
    }

    @Test
    public void kind6StartsTheInstallAndEndsTheEventStreamOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Object> events = new ArrayList<>();
        ApkInstaller installer = new ApkInstaller(app, "app.files", new ApkInstaller.EventSink() {
            @Override
            public void success(Object event) {
                events.add(event);
            }

            @Override
            public void endOfStream() {
                events.add("end");
            }
        });
        // The space in the file name checks that the content URI path is percent-encoded.
        File apk = new File(app.getCacheDir(), "u p.apk");
        // With null in the kind position and an ApkInstaller target, the task takes the install
        // path; the second run must start nothing and send no further events.
        new TaskRunnable(installer, null, apk).run();
        new TaskRunnable(installer, null, apk).run();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("android.intent.action.INSTALL_PACKAGE", intent.getAction());
        assertEquals("content://app.files" + apk.getAbsolutePath().replace(" ", "%20"), intent.getData().toString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        assertNull(shadowOf(app).getNextStartedActivity());
        // One success event, a list holding "1" and an empty string, then the end marker; the sink
        // is then set to null, which is why the second run sends nothing.
        assertEquals(List.of(List.of("1", ""), "end"), events);
        assertNull(installer.events);
    }

    @Test
    public void kind7UnregistersTheActivityTracker() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityTracker tracker = new ActivityTracker();
        app.registerActivityLifecycleCallbacks(tracker);
        // One activity is created before kind 7 runs and one after; the tracker holds only the
        // first, so the run unregistered it.
        Robolectric.buildActivity(Activity.class).create();
        new TaskRunnable(app, 7, tracker).run();
        Robolectric.buildActivity(Activity.class).create();
        assertEquals(1, tracker.activities.size());
    }

    @Test
    public void kind8RunsTheWorkThenMarksItsOwnerDone() {
        ai owner = new ai();
        // The work itself asserts that done is still false, which shows kind 8 runs it before
        // marking the owner done.
        new TaskRunnable((Runnable) () -> assertFalse(owner.done), 8, owner).run();
        assertTrue(owner.done);
    }

    @Test
    public void kind10DeliversTheTypefaceOnlyWhileACallbackIsSet() {
        List<Typeface> got = new ArrayList<>();
        FontLoadState state = new FontLoadState(got::add);
        new TaskRunnable(state, 10, Typeface.DEFAULT).run();
        // With the callback cleared, the next delivery does nothing, so only DEFAULT arrives.
        state.callback = null;
        new TaskRunnable(state, 10, Typeface.DEFAULT_BOLD).run();
        assertEquals(List.of(Typeface.DEFAULT), got);
    }

    @Test
    public void kind9HandsTheFirstDumpTimeOrNowToTheMonitorOnce() throws Exception {
        ay monitor = new ay();
        File trace = File.createTempFile("traces", ".txt");
        // The header line carries the dump time that kind 9 parses from the trace file.
        Files.writeString(trace.toPath(), "\n----- pid 12 at 2024-01-02 03:04:05 -----\nCmd line: app\n");
        new TaskRunnable(trace.getPath(), 9, new I_2(monitor)).run();
        // The expected time uses the same pattern in the default time zone.
        long dumped = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2024-01-02 03:04:05").getTime();
        assertEquals(dumped, monitor.lastDumpTime);

        // With lastTracePath cleared, a second run on the same file leaves it null.
        monitor.lastTracePath = null;
        new TaskRunnable(trace.getPath(), 9, new I_2(monitor)).run();
        assertNull(monitor.lastTracePath);

        long before = System.currentTimeMillis();
        // A missing file has no dump time, so the current time is used instead, which is why the
        // check is only a lower bound.
        new TaskRunnable(trace.getPath() + ".missing", 9, new I_2(monitor)).run();
        assertTrue(monitor.lastDumpTime >= before);
    }

    @Test
    public void kinds11And12CallTheListenersAndSkipANullSuccessListener() {
        PendingTask task = new PendingTask();
        task.trySetResult("done");
        List<Object> got = new ArrayList<>();
        // Kind 11 gives the completion listener the task itself, while kind 12 gives the success
        // listener the task's result.
        new TaskRunnable(task, 11, new ListenerRecord((work.CompletionListener) got::add)).run();
        new TaskRunnable(task, 12, new ListenerRecord((tasks.SuccessListener) got::add)).run();
        // A record whose listener is null is skipped without error.
        new TaskRunnable(task, 12, new ListenerRecord(null)).run();
        assertEquals(List.of(task, "done"), got);
    }

    @Test
    public void kind15KeepsProvidersPendingUntilTheSetHasValues() {
        LazyCollection set = new LazyCollection();
        // While the set's values are still null, the provider is queued in pending rather than
        // called.
        new TaskRunnable(set, 15, (inject.ValueProvider) () -> "early").run();
        assertEquals(1, set.pending.size());
        set.values = new HashSet<>();
        // Once values exists, the provider is called and its value added, so only "late" ends up
        // in values.
        new TaskRunnable(set, 15, (inject.ValueProvider) () -> "late").run();
        assertEquals(Set.of("late"), set.values);
    }

    @Test
    public void otherKindsCompleteTheSessionAndLogAThrowingGlobalCallback() {
        TranscodeSession session = new TranscodeSession();
        List<TranscodeSession> completed = new ArrayList<>();
        // The global complete callback records the session and then throws; kind 16, like other
        // unlisted kinds, stores 255 as the return code, calls the callback and logs the exception
        // under ffmpeg-kit instead of rethrowing it.
        FFmpegKitConfig.l_3 = new CompleteCallbackHolder(s -> {
            completed.add(s);
            throw new IllegalStateException("boom");
        });
        try {
            new TaskRunnable(session, 16, 255).run();
        } finally {
            // The static callback is reset in finally so it cannot leak into other tests.
            FFmpegKitConfig.l_3 = null;
        }
        assertEquals(Integer.valueOf(255), session.returnCode);
        assertEquals(List.of(session), completed);
        String logged = ShadowLog.getLogsForTag("ffmpeg-kit").get(0).msg;
        assertTrue(logged.startsWith("Exception thrown inside global complete callback.java.lang.IllegalStateException: boom"));
    }
}
