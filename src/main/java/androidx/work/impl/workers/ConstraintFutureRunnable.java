package androidx.work.impl.workers;

import com.google.common.util.concurrent.ListenableFuture;

public class ConstraintFutureRunnable implements Runnable {
	public final ConstraintTrackingWorker worker;
	public final ListenableFuture future;

	public ConstraintFutureRunnable(ConstraintTrackingWorker worker, ListenableFuture future) {
		this.worker = worker;
		this.future = future;
	}

	@Override
	public void run() {
		// The check of worker.mAreConstraintsUnmet and the chosen call happen as one step under the lock
		// on worker.mLock.
		synchronized (worker.mLock) {
			if (worker.mAreConstraintsUnmet) {
				worker.setFutureRetry();
			} else {
				worker.mFuture.setFuture(future);
			}
		}
	}
}
