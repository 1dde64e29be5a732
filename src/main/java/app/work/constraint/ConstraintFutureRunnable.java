package app.work.constraint;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import c.c.b.a.a.a_2;

public class ConstraintFutureRunnable implements Runnable {
	public final ConstraintTrackingWorker worker;
	public final a_2 future;

	public ConstraintFutureRunnable(ConstraintTrackingWorker worker, a_2 future) {
		this.worker = worker;
		this.future = future;
	}

	@Override
	public void run() {
		// The check of worker.i and the chosen call happen as one step under the lock on
		// worker.h_2.
		synchronized (worker.h_2) {
			if (worker.i) {
				worker.g();
			} else {
				worker.j.setFuture(future);
			}
		}
	}
}
