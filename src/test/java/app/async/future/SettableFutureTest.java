/*
 * Tests the SettableFuture built on FutureBase. They check that the first result wins, that a null
 * value is returned as null, and that a failure reaches get as the cause of an ExecutionException.
 * They also check that setFuture copies a source that is already done and waits on one that is
 * pending, and that cancellation reaches both get and the source.
 */
package app.async.future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

public class SettableFutureTest {

    @Test
    public void theFirstResultWinsAndGetReturnsIt() throws Exception {
        SettableFuture<String> future = new SettableFuture<>();
        assertFalse(future.isDone());
        assertTrue(future.setValue("a"));
        // Once a value is set, a second value, an exception and a cancel are all refused.
        assertFalse(future.setValue("b"));
        assertFalse(future.setException(new Exception()));
        assertFalse(future.cancel(true));
        assertTrue(future.isDone());
        assertEquals("a", future.get());

        SettableFuture<String> empty = new SettableFuture<>();
        // A null result is stored as NULL_VALUE, so the future still counts as done and the timed
        // get returns null.
        assertTrue(empty.setValue(null));
        assertNull(empty.get(1, TimeUnit.SECONDS));
    }

    @Test
    public void anExceptionIsThrownFromGet() throws Exception {
        SettableFuture<String> future = new SettableFuture<>();
        Exception cause = new IllegalStateException("broken");
        assertTrue(future.setException(cause));
        try {
            future.get();
            fail();
        } catch (ExecutionException e) {
            assertSame(cause, e.getCause());
        }
    }

    @Test
    public void setFutureTakesTheSourcesResultWhenItIsDone() throws Exception {
        SettableFuture<String> done = new SettableFuture<>();
        done.setValue("x");
        SettableFuture<String> copy = new SettableFuture<>();
        assertTrue(copy.setFuture(done));
        assertEquals("x", copy.get());

        SettableFuture<String> source = new SettableFuture<>();
        SettableFuture<String> waiting = new SettableFuture<>();
        assertTrue(waiting.setFuture(source));
        // While waiting on the source, the future holds a SetFuture placeholder, so the test
        // expects a direct value to be refused and isDone to be false.
        assertFalse(waiting.setValue("other"));
        assertFalse(waiting.isDone());
        try {
            // Nothing will complete the source within 10 ms, so the timed get must time out rather
            // than return.
            waiting.get(10, TimeUnit.MILLISECONDS);
            fail();
        } catch (TimeoutException expected) {
        }
        // The value is set from another thread, so the SetFuture hand-off and complete's notifyAll
        // must wake the blocked get.
        new Thread(() -> source.setValue("y")).start();
        assertEquals("y", waiting.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void cancelReachesGetAndThePendingSource() throws Exception {
        SettableFuture<String> future = new SettableFuture<>();
        assertTrue(future.cancel(false));
        assertTrue(future.isCancelled());
        assertFalse(future.setValue("late"));
        try {
            future.get();
            fail();
        } catch (CancellationException expected) {
        }

        SettableFuture<String> source = new SettableFuture<>();
        SettableFuture<String> waiting = new SettableFuture<>();
        waiting.setFuture(source);
        assertTrue(waiting.cancel(true));
        assertTrue(source.isCancelled());
        // cancel(true) on the waiting future passes the flag to its source, so the source's
        // Cancellation is interruptible.
        assertTrue(((FutureBase.Cancellation) source.value).interruptible);

        SettableFuture<String> late = new SettableFuture<>();
        // setFuture on a future that is already cancelled is refused, and the test expects the
        // passed future to be cancelled with the interrupt flag false.
        assertFalse(future.setFuture(late));
        assertTrue(late.isCancelled());
        assertFalse(((FutureBase.Cancellation) late.value).interruptible);
    }
}
