/*
 * Robolectric tests of ConstraintFutureRunnable. When the worker is flagged as having unmet
 * constraints, running it leaves the worker's mFuture holding a retry result. Otherwise mFuture
 * follows the future it was given.
 */
package androidx.work.impl.workers;

import static org.junit.Assert.assertEquals;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstraintFutureRunnableTest {

    /**
     * The worker has a random id and empty input data, and every other parameter is empty, zero or
     * null.
     */
    private static ConstraintTrackingWorker worker() {
        return new ConstraintTrackingWorker(RuntimeEnvironment.getApplication(), new WorkerParameters(
                UUID.randomUUID(), Data.EMPTY, Collections.emptyList(), null, 0, null, null, null, null, null));
    }

    @Test
    public void unmetConstraintsAskForARetry() throws Exception {
        ConstraintTrackingWorker worker = worker();
        worker.mAreConstraintsUnmet = true;
        new ConstraintFutureRunnable(worker, SettableFuture.create()).run();
        assertEquals(ListenableWorker.Result.retry(), worker.mFuture.get());
    }

    @Test
    public void metConstraintsHandOnTheGivenFuture() throws Exception {
        ConstraintTrackingWorker worker = worker();
        SettableFuture<ListenableWorker.Result> result = SettableFuture.create();
        new ConstraintFutureRunnable(worker, result).run();
        // The value is set only after run returns, so a success here shows that mFuture waits for
        // the given future rather than copying a result at run time.
        result.set(ListenableWorker.Result.success());
        assertEquals(ListenableWorker.Result.success(), worker.mFuture.get());
    }
}
