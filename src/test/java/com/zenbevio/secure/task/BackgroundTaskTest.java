/*
 * Tests BackgroundTask through Job, a subclass that logs each step into the shared log. Work steps
 * come from the worker thread; result and cancel callbacks carry a main marker when they run on
 * the main looper. A closed gate latch holds a Job's work, so a test can keep one task running
 * while it queues or cancels others, and started tells the test when the work has begun. ended
 * waits until n callbacks are logged. order then puts work steps before callbacks, so the
 * interleaving of the two threads cannot change the expected string. The last test checks
 * CircularDeque step by step against a LinkedList model.
 */
package com.zenbevio.secure.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.zenrotix.ebusiness.AppTestBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Background task: main-thread result, cancel before and after start, serial order; CircularDeque. */
public class BackgroundTaskTest extends AppTestBase {

    /**
     * Worker and main threads both write here, hence the synchronized list; entries that contain a
     * space are callbacks, and those without one are work steps.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    private class Job extends BackgroundTask {
        final String name;
        final long sleep;
        /**
         * started opens as soon as the work begins; gate holds the work until opened, and a Job
         * built open gets a zero-count latch, so its await returns at once.
         */
        final CountDownLatch started = new CountDownLatch(1), gate;

        Job(String name, long sleep, boolean open) {
            this.name = name;
            this.sleep = sleep;
            gate = new CountDownLatch(open ? 0 : 1);
        }

        @Override
        protected Object doInBackground(Object... params) {
            // params[0] is the value given to execute; the expected logs show no main marker here,
            // so the work ran off the main thread.
            log.add(name + ">" + params[0] + where());
            started.countDown();
            try {
                // After 5 s the await returns false instead of throwing, so a gate that is never
                // opened only delays the work.
                gate.await(5, TimeUnit.SECONDS);
                Thread.sleep(sleep);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            log.add(name + "<");
            // The uppercase name is the result that onPostExecute logs, for example A for job a.
            return name.toUpperCase();
        }

        @Override
        protected void onPostExecute(Object result) {
            log.add(name + " done " + result + where());
        }

        @Override
        protected void onCancelled() {
            log.add(name + " cancelled" + where());
        }
    }

    private static String where() {
        return Looper.myLooper() == Looper.getMainLooper() ? " main" : "";
    }

    private List<String> ended(int n) {
        // Counts callback entries while waitFor runs the main looper, so callbacks posted to it
        // get delivered.
        waitFor(() -> log.stream().filter(s -> s.contains(" ")).count() >= n);
        return log;
    }

    @Test
    public void resultsOnTheMainThreadInSerialOrder() {
        // a sleeps 120 ms and b 60 ms, so run side by side c and b would finish first; the
        // expected log shows each task starting only after the previous one ended.
        Job a = new Job("a", 120, true);
        a.execute(1);
        new Job("b", 60, true).execute(2);
        new Job("c", 0, true).execute(3);
        try {
            // Calling execute again on a task that has already started throws
            // IllegalStateException.
            a.execute(4);
            fail("a task runs only once");
        } catch (IllegalStateException expected) {
        }
        assertEquals("[a>1, a<, b>2, b<, c>3, c<, a done A main, b done B main, c done C main]",
                order(ended(3)));
    }

    /** Work steps first, then the main-thread callbacks, each in the order they happened. */
    private static String order(List<String> log) {
        // Two passes keep each group's own order: [a>1, a<, b>2, a done A main, b<] becomes [a>1,
        // a<, b>2, b<, a done A main].
        List<String> out = new ArrayList<String>();
        for (String s : log) if (!s.contains(" ")) out.add(s);
        for (String s : log) if (s.contains(" ")) out.add(s);
        return out.toString();
    }

    @Test
    public void cancelBeforeStartSkipsTheWorkAndAfterStartDropsTheResult() throws Exception {
        // x and r are built with closed gates; x blocks the serial queue, q waits behind it and r
        // waits behind q.
        Job blocker = new Job("x", 0, false), queued = new Job("q", 0, true), running = new Job("r", 0, false);
        blocker.execute(0);
        queued.execute(0);
        running.execute(0);
        // Once x has begun, q is still queued, so the cancel below hits q before it starts.
        assertTrue(blocker.started.await(5, TimeUnit.SECONDS));
        // q is cancelled before its work runs, so the log holds only "q cancelled" and no q> step.
        queued.cancel(false);
        blocker.gate.countDown();
        // r starting shows that the cancelled q was skipped.
        assertTrue(running.started.await(5, TimeUnit.SECONDS));
        // r is cancelled while blocked on its gate; its work still finishes (r<), but onCancelled
        // runs instead of onPostExecute.
        running.cancel(false);
        running.gate.countDown();
        ended(3);
        // The extra wait gives a late onPostExecute for r time to appear, which the exact log
        // check would then catch.
        settle(100);
        assertEquals("[x>0, x<, r>0, r<, q cancelled main, x done X main, r cancelled main]", order(log));
        assertTrue(queued.isCancelled() && running.isCancelled());
        assertFalse(blocker.isCancelled());
    }

    @Test
    public void dequeKeepsOrderThroughWrapGrowthAndIteratorRemoval() {
        CircularDeque d = new CircularDeque();
        LinkedList<Object> model = new LinkedList<Object>();
        // next carries the next value to offer across the loops.
        int next = 0;
        for (; next < 10; next++) d.offer(next);
        // After ten offers and eight polls only 8 and 9 remain; the model starts from the same
        // two.
        for (int i = 0; i < 8; i++) assertEquals(i, d.poll());
        for (int i = 8; i < 10; i++) model.add(i);
        for (; next < 22; next++) { // the tail wraps past the end of the array
            d.offer(next);
            model.add(next);
        }
        Iterator<?> it = d.iterator();
        Iterator<Object> m = model.iterator();
        while (it.hasNext()) { // removals near the head and near the tail
            Object x = it.next();
            assertEquals(m.next(), x);
            // Removes the multiples of 3 among 8 to 21, that is 9, 12, 15, 18 and 21, in deque and
            // model alike.
            if ((Integer) x % 3 == 0) {
                it.remove();
                m.remove();
            }
        }
        // Both iterators end together, so the deque held exactly the model's elements in order.
        assertFalse(m.hasNext());
        try {
            // The last element seen, 21, was already removed, so a second remove without next
            // throws.
            it.remove();
            fail("a second remove without next");
        } catch (IllegalStateException expected) {
        }
        for (; next < 32; next++) { // grows past 16 elements
            d.offer(next);
            model.add(next);
        }
        it = d.iterator();
        it.next();
        // An offer made after the iterator was created makes its next call throw.
        d.offer(99);
        try {
            it.next();
            fail("the deque changed under the iterator");
        } catch (ConcurrentModificationException expected) {
        }
        model.add(99);
        // Polling drains the deque in model order, ending with 99; an empty deque then polls null.
        for (Object x : model) assertEquals(x, d.poll());
        assertNull(d.poll());
    }
}
