package com.elrorio.util.task;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/**
 * The servers' connection tasks hand each accepted session to a MultiThreadedExecutor that they
 * never start: each session must run at once, beside the ones still running.
 */
public class MultiThreadedExecutorTest {

    @Test
    public void sessionsRunAtOnceSideBySideWithoutStart() throws Exception {
        final CountDownLatch second = new CountDownLatch(1);
        final CountDownLatch firstDone = new CountDownLatch(1);
        MultiThreadedExecutor executor = new MultiThreadedExecutor(true);
        executor.addTask(new Task() {
            public void run() {
                try {
                    if (second.await(5, TimeUnit.SECONDS)) {
                        firstDone.countDown();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        executor.addTask(new Task() {
            public void run() {
                second.countDown();
            }
        });
        assertTrue(firstDone.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void stopInterruptsTheRunningSessions() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch interrupted = new CountDownLatch(1);
        MultiThreadedExecutor executor = new MultiThreadedExecutor(true);
        executor.addTask(new Task() {
            public void run() {
                started.countDown();
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    interrupted.countDown();
                }
            }
        });
        assertTrue(started.await(5, TimeUnit.SECONDS));
        executor.stop();
        assertTrue(interrupted.await(5, TimeUnit.SECONDS));
    }
}
