/*
 * A future whose result is set by hand: from a value, from a throwable, or from another future's
 * outcome. Every setter races on one shared value slot with compareAndSet from null. Only the
 * first setter wins and runs complete(this); later calls return false.
 */
package app.async.future;

import androidx.annotation.Nullable;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * 可手动设置结果的 future
 */
public final class SettableFuture<V> extends FutureBase<V> {

	/**
	 * 设置值
	 *
	 * @param value 值
	 * @return 是否成功
	 */
	public boolean setValue(@Nullable V value) {
		// A null value becomes the NULL_VALUE sentinel, because null in the slot means "not yet
		// set".
		Object valueToSet = value == null ? NULL_VALUE : value;
		if (valueUpdater.compareAndSet(this, null, valueToSet)) {
			complete(this);
			return true;
		}
		return false;
	}

	/**
	 * 设置异常
	 *
	 * @param exception 异常
	 * @return 是否成功
	 */
	public boolean setException(@Nullable Throwable exception) {
		// The throwable is wrapped in Failure, so the stored outcome can be told apart from a
		// normal value.
		Object valueToSet = new Failure(exception);
		if (valueUpdater.compareAndSet(this, null, valueToSet)) {
			complete(this);
			return true;
		}
		return false;
	}

	/**
	 * 设置future
	 *
	 * @param future future
	 * @return 是否成功
	 */
	public boolean setFuture(@Nullable ListenableFuture<? extends V> future) {
		if (future == null) {
			throw new NullPointerException();
		}
		Object localValue = value;
		if (localValue == null) {
			// If the source is already done, its result is copied straight across and no listener
			// is needed.
			if (future.isDone()) {
				Object value = resultOf(future);
				if (!valueUpdater.compareAndSet(this, null, value)) {
					return false;
				}
				complete(this);
				return true;
			}
			// The SetFuture placeholder fills the slot while the source is still pending, so other
			// setters lose from now on. The listener later moves the source's result in.
			SetFuture<V> valueToSet = new SetFuture<>(this, future);
			if (valueUpdater.compareAndSet(this, null, valueToSet)) {
				try {
					((FutureBase<? extends V>) future).addListener(valueToSet, DirectExecutor.INSTANCE);
				} catch (Throwable t) {
					Failure failure;
					try {
						failure = new Failure(t);
					} catch (Throwable oomMostLikely) {
						// If building the Failure itself throws, the shared FALLBACK instance is
						// used instead.
						failure = Failure.FALLBACK;
					}
					boolean unused = valueUpdater.compareAndSet(this, valueToSet, failure);
				}
				return true;
			}
			// The race was lost, so the slot is read again to see what the winner stored.
			localValue = value;
		}
		if (localValue instanceof Cancellation) {
			// If the winner was a cancellation, the incoming future is cancelled too, with the
			// same interrupt flag.
			future.cancel(((Cancellation) localValue).interruptible);
		}
		return false;
	}
}
