/*
 * Packs many unrelated deferred actions into one Runnable. Kind values 0 to 15 each select a
 * branch of run, and any other value falls to the default branch. The final fields primary and
 * secondary hold that branch's two arguments as plain objects and are cast on use. A caller must
 * therefore pair each kind with objects of the types its branch expects, or run throws
 * ClassCastException. Several branches lock the object they change before calling out.
 */
package app.async;

import builders.RecordBuilder;

import loader.CallbackEntry;
import loader.CallbackFailureException;
import loader.CallbackList;
import loader.LoadJob;

import common.CleanableReference;
import common.SharedExecutor;

import media.AudioCapture;
import media.FontLoadState;

import scanner.OptionsConverter;
import scanner.ScannerEngine;

import strings.ValueHolder;


import helpers.AccountAccess;
import helpers.ToStringHelper;

import api.ApiKey;
import api.ApiManager;
import api.ConnectionHandler;

import results.ConnectionStatus;

import clients.ServiceClient;

import updater.ApkInstaller;
import updater.InstallStatus;
import updater.LogTask;

import files.FileUris;

import lifecycle.ActivityTracker;

import fonts.FontCallback;

import android.app.Application;
import android.app.job.JobParameters;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;

import app.stream.NotifyThread;

import channels.EventPoster;

import request.ImageRequest;

import executors.ExecutorRegistry;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.tencent.bugly.crashreport.crash.anr.TraceFileHelper;
import com.tencent.bugly.proguard.I_2;
import com.tencent.bugly.proguard.ai;
import com.tencent.bugly.proguard.al;
import com.tencent.bugly.proguard.ay;

import cache.FormatCache;
import cache.TypeCache;

import shared.EventKind;
import shared.EventLogger;
import shared.LogEvent;
import shared.ModelType;
import shared.ScannerOptionsRecord;

import support.FutureResults;

import java.io.File;
import java.lang.ref.ReferenceQueue;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import kotlin.ExceptionsKt;

import work.CompletionListener;
import work.ListenerRecord;
import work.PendingTask;
import work.TaskSource;

import tasks.SuccessListener;

import holder.ObjectSlots;

import components.LazyCollection;

import inject.ValueProvider;

import transcode.TranscodeSession;

import callbacks.CompleteCallbackHolder;

public final class TaskRunnable implements Runnable {

	public final int kind;
	public final Object primary;
	public final Object secondary;

	/**
	 * Argument order here is primary, kind, secondary. The four-argument overload below takes
	 * secondary first, so using the wrong constructor swaps the two roles.
	 */
	public TaskRunnable(Object primary, int kind, Object secondary) {
		this.kind = kind;
		this.primary = primary;
		this.secondary = secondary;
	}

	/**
	 * Used by kind 11: under the record's lock, the whole task, not its result, is handed to the
	 * completion listener.
	 */
	private void dispatchFailure() {
		synchronized (((ListenerRecord) this.secondary).lock) {
			CompletionListener listener = (CompletionListener) ((ListenerRecord) this.secondary).listener;
			PendingTask task = (PendingTask) this.primary;
			listener.onComplete(task);
		}
	}

	/**
	 * Used by kind 12: a null listener makes this a no-op. Otherwise the task's result is fetched
	 * and delivered while the record's lock is still held.
	 */
	private void dispatchSuccess() {
		synchronized (((ListenerRecord) this.secondary).lock) {
			SuccessListener listener = (SuccessListener) ((ListenerRecord) this.secondary).listener;
			if (listener != null) {
				listener.onSuccess(((PendingTask) this.primary).getResult());
			}
		}
	}

	/**
	 * Used by kind 15: while values is null, the provider itself is queued for later. Once values
	 * exists, the provider is evaluated at once and only its value is stored. The check and the
	 * write share the collection's monitor, so they cannot interleave with other code holding that
	 * monitor.
	 */
	private void addPendingResult() {
		LazyCollection collection = (LazyCollection) this.primary;
		ValueProvider provider = (ValueProvider) this.secondary;

		synchronized (collection) {
			if (collection.values == null) {
				collection.pending.add(provider);
			} else {
				collection.values.add(provider.get());
			}

		}
	}

	@Override
	public void run() {
		switch (this.kind) {
			case 0: {
				Callback callback = (Callback) this.secondary;
				ExecutorFuture future = (ExecutorFuture) this.primary;

				Object value;
				try {
					// A failed future reports its cause rather than the ExecutionException
					// wrapper. Any other throwable, including one from getDone, is reported as is.
					// onSuccess runs outside the try, so an exception it throws leaves run instead
					// of becoming a failure callback.
					value = FutureResults.getDone(future);
				} catch (ExecutionException e) {
					callback.onFailure(e.getCause());
					break;
				} catch (Throwable e) {
					callback.onFailure(e);
					break;
				}

				callback.onSuccess(value);
				break;
			}
			case 1: {
				ImageRequest imageRequest = (ImageRequest) this.primary;
				imageRequest.verifier.assertNotRecycled();
				// Locks are taken request first, then job. The failure is reported only while the
				// job still lists an entry equal to one built for this request with the direct
				// executor. A throwable from onLoadFailed is rethrown wrapped, and that skips
				// decrementPending.
				synchronized (imageRequest.lock) {
					synchronized ((LoadJob) this.secondary) {
						CallbackList callbacks = ((LoadJob) this.secondary).callbacks;
						ImageRequest target = (ImageRequest) this.primary;
						CallbackEntry entry = new CallbackEntry(target, ExecutorRegistry.direct);
						if (callbacks.entries.contains(entry)) {
							LoadJob job = (LoadJob) this.secondary;
							ImageRequest failedRequest = (ImageRequest) this.primary;

							try {
								failedRequest.onLoadFailed(job.failure, Log.WARN);
							} catch (Throwable e) {
								throw new CallbackFailureException(e);
							}
						}

						((LoadJob) this.secondary).decrementPending();
					}
				}
				break;
			}
			case 2: {
				JobInfoSchedulerService service = (JobInfoSchedulerService) this.primary;
				service.jobFinished((JobParameters) this.secondary, false);
				break;
			}
			case 3: {
				ReferenceQueue queue = (ReferenceQueue) this.primary;

				// Drains until the set is empty: remove blocks for the next reference, and an
				// interrupt just restarts the wait. A reference is cleared only if its registry
				// still held it.
				while (!((Set) this.secondary).isEmpty()) {
					try {
						CleanableReference reference = (CleanableReference) queue.remove();
						if (!reference.registry.remove(reference)) {
							continue;
						}

						reference.clear();
					} catch (InterruptedException ignored) {
					}
				}

				return;
			}
			case 4: {
				ScannerEngine engine = (ScannerEngine) this.primary;
				TaskSource taskSource = (TaskSource) this.secondary;
				// Only the call that reaches exactly zero releases the detector, logs the close
				// event and marks the engine free, and going below zero throws. Example: with a
				// count of 2, the first call leaves 1 and only clears the caches and completes the
				// task; the second reaches 0 and also shuts down.
				int counter = engine.refCount.decrementAndGet();
				if (counter < 0) {
					throw new IllegalStateException();
				}

				if (counter == 0) {
					synchronized (engine) {
						engine.detector.release();
						ScannerEngine.closedOnce = true;
						EventLogger logger = engine.logger;
						ObjectSlots builder = new ObjectSlots();
						builder.third = engine.thickModel ? ModelType.TYPE_THICK : ModelType.TYPE_THIN;
						RecordBuilder record = new RecordBuilder(12);
						record.options = OptionsConverter.convert(engine.options);
						builder.fourth = new ScannerOptionsRecord(record);
						LogEvent args = new LogEvent(builder, 0);
						EventKind closeEvent = EventKind.ON_DEVICE_BARCODE_CLOSE;
						String sessionId = logger.sessionId();
						// The close entry carries the model type and converted options, and is
						// written on the shared executor rather than this thread.
						SharedExecutor.INSTANCE.execute(new LogTask(logger, args, closeEvent, sessionId, Log.DEBUG));
					}

					engine.inUse.set(false);
				}

				FormatCache.entries.clear();
				TypeCache.entries.clear();
				taskSource.task.trySetResult(null);
				break;
			}
			case 5: {
				AudioCapture capture = (AudioCapture) this.secondary;
				// With no handler registered for the key, the status is dropped. Code 0 counts as
				// connected, and any other status goes straight to the handler as a failure.
				ConnectionHandler handler = ((ApiManager) capture.apiManager).handlers.get((ApiKey) capture.apiKey);
				if (handler != null) {
					ConnectionStatus status = (ConnectionStatus) this.primary;
					if (status.code == 0) {
						capture.serviceBound = true;
						ServiceClient client = (ServiceClient) capture.client;
						if (client.requiresSignIn()) {
							if (capture.serviceBound) {
								AccountAccess accessor = (AccountAccess) capture.accountAccessor;
								if (accessor != null) {
									client.fetchService(accessor, (Set) capture.scopes);
								}
							}
						} else {
							try {
								// Clients that need no sign-in fetch with no account and their own
								// scopes. A SecurityException disconnects the client and reports
								// status code 10.
								client.fetchService(null, client.getScopes());
							} catch (SecurityException e) {
								Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
								client.disconnect("Failed to get service from broker.");
								handler.onConnectionFailed(new ConnectionStatus(10), null);
							}
						}
					} else {
						handler.onConnectionFailed(status, null);
					}
				}
				break;
			}
			case 6: {
				ApkInstaller installer = (ApkInstaller) this.secondary;
				Uri uri = FileUris.uriForFile(installer.context, installer.authority, (File) this.primary);
				Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
				intent.setData(uri);
				// The installer gets read access to the content uri; the activity starts in a new
				// task, which a non-activity context requires.
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Runs at most once per installer, because events is nulled after the stream ends.
				// The single value sent is the INSTALLING ordinal as a string, paired with an
				// empty string.
				if (installer.events != null) {
					installer.context.startActivity(intent);
					installer.events.success(Arrays.asList(new String[]{ InstallStatus.INSTALLING.ordinal() + "", "" }));
					installer.events.endOfStream();
					installer.events = null;
				}
				break;
			}
			case 7: {
				((Application) this.primary).unregisterActivityLifecycleCallbacks((ActivityTracker) this.secondary);
				break;
			}
			case 8: {
				((Runnable) this.primary).run();
				synchronized (ai.a((ai) this.secondary)) {
					ai.b((ai) this.secondary);
				}
				break;
			}
			case 9: {
				ay anrMonitor = ((I_2) this.secondary).b;
				String tracePath = (String) this.primary;
				// Nothing happens unless the first check passes. A missing dump info and a dump
				// time of -1 both fall back to the current clock. Any throwable is logged and not
				// rethrown.
				if (!anrMonitor.a(true)) {
					break;
				}

				try {
					al.c("read trace first dump for create time!");
					TraceFileHelper.a_2 dumpInfo = TraceFileHelper.readFirstDumpInfo(tracePath, false);
					long dumpTime;
					if (dumpInfo != null) {
						dumpTime = dumpInfo.c;
					} else {
						dumpTime = -1L;
					}

					if (dumpTime == -1L) {
						al.d("trace dump fail could not get time!");
						dumpTime = System.currentTimeMillis();
					}

					if (!anrMonitor.a(dumpTime)) {
						anrMonitor.a(dumpTime, tracePath);
					}
				} catch (Throwable e) {
					if (!al.a(e)) {
						e.printStackTrace();
					}

					al.e("handle anr error %s", new Object[]{e.getClass().toString()});
				}
				break;
			}
			case 10: {
				FontCallback fontCallback = ((FontLoadState) this.primary).callback;
				// With no callback set, the typeface is dropped.
				if (fontCallback != null) {
					fontCallback.onFontRetrieved((Typeface) this.secondary);
				}
				break;
			}
			case 11: {
				dispatchFailure();
				break;
			}
			case 12: {
				dispatchSuccess();
				break;
			}
			case 13: {
				((EventPoster) ((NotifyThread) this.secondary).source).postEvent("/device/notify/msg", ((NotifyThread) this.secondary).deviceUid, (String) this.primary);
				break;
			}
			case 14: {
				((EventPoster) ((NotifyThread) this.secondary).source).postEvent("/device/notify/msg", ((NotifyThread) this.secondary).deviceUid, (String) this.primary);
				break;
			}
			case 15: {
				addPendingResult();
				break;
			}
			default: {
				// Any kind outside 0 to 15 lands here, with secondary boxed as an Integer code.
				// Only an Exception from the global callback is caught and logged with its stack
				// trace. A null callback skips the call.
				int code = (Integer) this.secondary;
				TranscodeSession session = (TranscodeSession) this.primary;
				FFmpegKitConfig.i(session, code);
				CompleteCallbackHolder globalCallback = FFmpegKitConfig.l_3;
				if (globalCallback != null) {
					try {
						globalCallback.callback.onComplete(session);
					} catch (Exception e) {
						StringBuilder message = new StringBuilder();
						message.append("Exception thrown inside global complete callback.");
						message.append(ExceptionsKt.stackTraceToString(e));
						Log.e("ffmpeg-kit", message.toString());
					}
				}
			}
		}

	}

	@Override
	public String toString() {
		switch (this.kind) {
			case 0: {
				// Links one holder carrying the callback onto the helper's chain by moving its
				// tail, so the text names this class and that value.
				ToStringHelper helper = new ToStringHelper(TaskRunnable.class.getSimpleName());
				ValueHolder holder = new ValueHolder();
				helper.tail.next = holder;
				helper.tail = holder;
				holder.value = (Callback) this.secondary;
				return helper.toString();
			}
			default:
				return super.toString();
		}
	}

	/**
	 * Same roles as the first constructor, with secondary first; the boolean does not affect any
	 * field.
	 */
	public TaskRunnable(Object secondary, Object primary, int kind, boolean unusedFlag) {
		this.kind = kind;
		this.secondary = secondary;
		this.primary = primary;
	}

	/**
	 * Always builds a kind 6 task. Run rebuilds the content uri from the file and the installer's
	 * authority.
	 */
	public TaskRunnable(ApkInstaller installer, Uri uri, File apkFile) {
		this.kind = 6;
		this.secondary = installer;
		this.primary = apkFile;
	}
}
