/*
 * Bundles two executors: one runs work on the main thread and one runs tasks one at a time on a
 * background thread. Each thread made for the background executor is recorded in workerThread, so
 * the latest one can be checked.
 */
package app.async.executor;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class WorkManagerTaskExecutor implements TaskExecutor {

	public final Handler mainHandler;
	public final ThreadFactory threadFactory;
	public final Executor mainThreadExecutor;
	public final ExecutorService executorService;
	@Nullable
	public volatile Thread workerThread;

	public WorkManagerTaskExecutor() {

		mainHandler = new Handler(Looper.getMainLooper());
		// Each command is posted to the main looper's Handler, so it runs later on the main thread
		// and never inline in the caller.
		mainThreadExecutor = new Executor() {
			@Override
			public void execute(@NonNull Runnable command) {
				mainHandler.post(command);
			}
		};
		threadFactory = new ThreadFactory() {
			public int count = 0;
			@Override
			public Thread newThread(@NonNull Runnable r) {
				Thread thread = Executors.defaultThreadFactory().newThread(r);
				// The counter gives each new thread its own suffix: the first thread ends in
				// -thread-0 and a replacement ends in -thread-1.
				thread.setName("WorkManager-WorkManagerTaskExecutor-thread-" + count);
				count++;
				// workerThread is volatile, so this write from whichever thread creates the worker
				// is seen by other threads.
				workerThread = thread;
				return thread;
			}
		};
		executorService = Executors.newSingleThreadExecutor(threadFactory);
	}
}
