/*
 * Tests Timer expiry order, re-arming and cancellation, custom callback priorities, and ending a
 * service that runs on another thread. Timers are armed with absolute times in milliseconds since
 * the epoch, relative to a start point set slightly in the future. Events are compared in the
 * exact order their callbacks ran.
 */
package com.cydanex.asio;

import static org.junit.jupiter.api.Assertions.*;

import com.cydanex.IOTestSupport;
import com.cydanex.utils.Asio;
import com.cydanex.utils.Duration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class TimerTest {
    private final IOService service = new IOService();
    /**
     * Synchronized because callbacks add to the list on the service thread, while the test thread
     * reads it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private Timer timer(String name, long expires) {
        Timer timer = new Timer(service);
        timer.set_expire_time(expires);
        timer.wait(error -> events.add(name + " " + error));
        return timer;
    }

    @Test
    void timersFireInExpiryOrder() throws Exception {
        // A 200 ms margin lets every timer be armed before the first one expires.
        long start = System.currentTimeMillis() + 200;
        timer("c", start + 90);
        Timer moved = timer("moved", start + 5000);
        timer("a", start + 30);
        Timer cancelled = timer("cancelled", start + 10);
        timer("b", start + 60);
        // Moving a timer that is already waiting reorders it. Its new expiry of 45 falls between a
        // at 30 and b at 60, so "moved OK" is expected between them.
        moved.set_expire_time(start + 45);
        cancelled.cancel();
        // After cancel, a new wait also ends with "Operation cancelled". The set_from_now(0) that
        // follows adds no further event.
        cancelled.wait(error -> events.add("wait after cancel " + error));
        cancelled.set_from_now(0);
        // A second wait on a pending timer fails at once with "Already waiting". The first wait
        // still fires.
        moved.wait(error -> events.add("second wait " + error));
        // The delay is computed so this one-shot fires at start + 75, between b at 60 and c at 90.
        Asio.waitFromNowOnce(service, new Duration(start + 75 - System.currentTimeMillis(), Duration.Unit.MILLISECONDS),
                error -> events.add("helper " + error));
        IOTestSupport.run(service);
        assertEquals(List.of("cancelled Operation cancelled", "wait after cancel Operation cancelled", "second wait Already waiting",
                "a OK", "moved OK", "b OK", "helper OK", "c OK"), events);
        assertTrue(System.currentTimeMillis() >= start + 90);
    }

    @Test
    void aTimerCanWaitAgainAfterFiring() throws Exception {
        Timer timer = new Timer(service);
        timer.set_from_now(10);
        timer.wait(error -> {
            events.add("first " + error);
            // Re-arming and waiting inside the timer's own callback is expected to work.
            timer.set_from_now(10);
            timer.wait(e -> events.add("again " + e));
        });
        IOTestSupport.run(service);
        assertEquals(List.of("first OK", "again OK"), events);
    }

    @Test
    void customCallbacksRunHighestPriorityFirst() throws Exception {
        service.add_custom_callback(() -> events.add("1"), 1);
        // Added without a priority, it is expected to run last, after priority 1.
        service.add_custom_callback(() -> events.add("0"));
        service.add_custom_callback(() -> events.add("5"), 5);
        // A throwing callback is expected not to stop the others and not to change getError from
        // OK.
        service.add_custom_callback(() -> { throw new IllegalStateException("handler failed"); }, 3);
        service.add_custom_callback(() -> events.add("3"), 3);
        timer("timer", 0);
        IOTestSupport.run(service);
        // The timer with expiry 0 is expected to fire before every custom callback. The callbacks
        // then run from highest priority to lowest.
        assertEquals(List.of("timer OK", "5", "3", "1", "0"), events);
        assertEquals(IOError.OK, service.getError());
    }

    @Test
    void cancelFromAnotherThreadEndsKeepRunning() throws Exception {
        CountDownLatch running = new CountDownLatch(1);
        // Returns a timer that keeps run going until it is cancelled.
        Timer forever = Asio.keepRunning(service);
        service.add_custom_callback(running::countDown);
        Thread thread = new Thread(service);
        thread.start();
        // The latch ensures run is underway before the test cancels it from this thread.
        assertTrue(running.await(10, TimeUnit.SECONDS));
        // Cancelling only the keep-running timer lets run return with getError still OK.
        Asio.cancelTimer(service, forever);
        thread.join(10000);
        assertFalse(thread.isAlive());
        assertEquals(IOError.OK, service.getError());

        IOService other = new IOService();
        Asio.keepRunning(other);
        CountDownLatch started = new CountDownLatch(1);
        other.add_custom_callback(started::countDown);
        Thread otherThread = new Thread(other);
        otherThread.start();
        assertTrue(started.await(10, TimeUnit.SECONDS));
        // Cancelling the whole service instead ends run with selector_closed, as the second half
        // checks.
        Asio.cancel(other);
        otherThread.join(10000);
        assertFalse(otherThread.isAlive());
        assertEquals(IOError.selector_closed, other.getError());
    }
}
