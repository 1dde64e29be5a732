/*
 * Implements a ListenableFuture whose whole state is the single volatile value field, which
 * changes to a final result by compare-and-set through valueUpdater, so only one writer can finish
 * it. The writer that wins that swap calls complete, which wakes threads blocked in get under the
 * object's monitor and takes the listener list for running. addListener uses the same monitor: a
 * listener added before complete takes the list is run by complete, and one added after is run by
 * addListener itself. While value holds a SetFuture the future is still pending, and cancel can
 * still replace it.
 */
package app.async.future;

import androidx.annotation.NonNull;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A future whose result is the single object held in {@link #value}: null while pending, a
 * {@link SetFuture} while it waits on another future, then the value, {@link #NULL_VALUE}, a
 * {@link Failure} or a {@link Cancellation}.
 */
public abstract class FutureBase<V> implements ListenableFuture<V> {
	/**
	 * Lets a null result be stored as a non-null object, so that null in value keeps meaning only
	 * "pending".
	 */
	static final Object NULL_VALUE = new Object();

	/**
	 * Works on the field named "value", so renaming that field breaks this updater; every move to
	 * a final result goes through its compareAndSet.
	 */
	@SuppressWarnings("rawtypes")
	static final AtomicReferenceFieldUpdater<FutureBase, Object> valueUpdater =
			AtomicReferenceFieldUpdater.newUpdater(FutureBase.class, Object.class, "value");

	volatile Object value;

	/** Listeners still to run; null once the future is done and they have run. */
	private List<Runnable> listeners = new ArrayList<>();

	static final class Failure {
		static final Failure FALLBACK = new Failure(new Throwable("the failure could not be recorded"));

		final Throwable exception;

		Failure(Throwable exception) {
			this.exception = exception;
		}
	}

	static final class Cancellation {
		/**
		 * Records the argument given to cancel; resultOf always stores false here for a source
		 * that was cancelled.
		 */
		final boolean interruptible;

		Cancellation(boolean interruptible) {
			this.interruptible = interruptible;
		}
	}

	/** Stands in {@link #value} until {@link #future} is done, then hands its result on. */
	static final class SetFuture<V> implements Runnable {
		final FutureBase<V> owner;
		final ListenableFuture<? extends V> future;

		SetFuture(FutureBase<V> owner, ListenableFuture<? extends V> future) {
			this.owner = owner;
			this.future = future;
		}

		@Override
		public void run() {
			// The plain read skips the work once value has moved on. The compareAndSet still fails
			// if cancel replaced this placeholder between the read and the swap, and then the
			// source's result is dropped and complete is not called twice.
			if (owner.value == this && valueUpdater.compareAndSet(owner, this, resultOf(future))) {
				complete(owner);
			}
		}
	}

	enum DirectExecutor implements Executor {
		INSTANCE;

		@Override
		public void execute(@NonNull Runnable command) {
			command.run();
		}
	}

	/** The stored form of a done future's result. */
	static Object resultOf(ListenableFuture<?> future) {
		// The source's own cancellation is recorded as non-interruptible, whatever flag was used
		// to cancel it.
		if (future.isCancelled()) {
			return new Cancellation(false);
		}
		try {
			// The future passed here is expected to be done already, so get returns without
			// blocking.
			Object result = future.get();
			return result == null ? NULL_VALUE : result;
		} catch (ExecutionException e) {
			return new Failure(e.getCause());
		} catch (Throwable t) {
			// Any other throwable, such as a CancellationException from a race or an interruption,
			// becomes the failure itself.
			return new Failure(t);
		}
	}

	/** Wakes the waiting threads and runs the listeners, once the value is final. */
	static void complete(FutureBase<?> future) {
		List<Runnable> toRun;
		// notifyAll needs the monitor that get waits on, and taking the list under the same lock
		// means no addListener call can slip a listener in after the swap.
		synchronized (future) {
			future.notifyAll();
			toRun = future.listeners;
			future.listeners = null;
		}
		// Null when complete has already run once. Listeners run outside the lock, so a listener
		// may call back into this future without blocking.
		if (toRun != null) {
			for (Runnable listener : toRun) {
				listener.run();
			}
		}
	}

	@Override
	public void addListener(@NonNull Runnable listener, @NonNull Executor executor) {
		// Wrapping the listener means the executor is applied whether the task is run later by
		// complete or run at once below.
		Runnable task = () -> executor.execute(listener);
		synchronized (this) {
			if (listeners != null) {
				listeners.add(task);
				return;
			}
		}
		task.run();
	}

	@Override
	public boolean isDone() {
		Object local = value;
		return local != null && !(local instanceof SetFuture);
	}

	@Override
	public boolean isCancelled() {
		return value instanceof Cancellation;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		Object local = value;
		Cancellation cancellation = new Cancellation(mayInterruptIfRunning);
		// Loops only while the future is pending. A failed swap re-reads value, for example after
		// setFuture put a SetFuture in place of null, and the loop ends with false once value is
		// final.
		while (local == null || local instanceof SetFuture) {
			if (valueUpdater.compareAndSet(this, local, cancellation)) {
				complete(this);
				// The source is cancelled after this future is final, so the source's listener
				// finds value no longer equal to its SetFuture and does nothing.
				if (local != null) {
					((SetFuture<?>) local).future.cancel(mayInterruptIfRunning);
				}
				return true;
			}
			local = value;
		}
		return false;
	}

	@Override
	public V get() throws InterruptedException, ExecutionException {
		synchronized (this) {
			// The loop guards against spurious wakeups; complete's notifyAll is what ends it.
			while (!isDone()) {
				wait();
			}
		}
		return doneValue();
	}

	@Override
	public V get(long timeout, @NonNull TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		// The deadline is fixed once, so wakeups do not extend the total wait. For example, a 10
		// ms timeout that wakes after 4 ms waits only the 6 ms left.
		long deadline = System.nanoTime() + unit.toNanos(timeout);
		synchronized (this) {
			while (!isDone()) {
				long left = deadline - System.nanoTime();
				if (left <= 0) {
					throw new TimeoutException();
				}
				// timedWait releases the monitor while waiting, just as wait does.
				TimeUnit.NANOSECONDS.timedWait(this, left);
			}
		}
		return doneValue();
	}

	@SuppressWarnings("unchecked")
	private V doneValue() throws ExecutionException {
		Object local = value;
		if (local instanceof Cancellation) {
			throw new CancellationException("the future was cancelled");
		}
		if (local instanceof Failure) {
			throw new ExecutionException(((Failure) local).exception);
		}
		// Undoes the NULL_VALUE marker so callers get back the null that was set.
		return local == NULL_VALUE ? null : (V) local;
	}
}
