package com.elrorio.util.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrorio.util.ThreadPool;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/**
 * Audit records are written in order by one background thread; monitors and triggers run their
 * work on the idle workers of a pool.
 */
public class SingleThreadedExecutorTest {

    @Test
    public void tasksRunInOrderOnOneThread() throws Exception {
        final List<Integer> order = new ArrayList<Integer>();
        final CountDownLatch done = new CountDownLatch(3);
        SingleThreadedExecutor executor = new SingleThreadedExecutor(true);
        for (int i = 0; i < 3; i++) {
            final int number = i;
            executor.addTask(new Task() {
                public void run() {
                    order.add(Integer.valueOf(number));
                    done.countDown();
                }
            });
        }
        executor.start();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        executor.stop();
        assertEquals("[0, 1, 2]", order.toString());
    }

    @Test
    public void poolRunsWorkOnItsWorkers() throws Exception {
        ThreadPool pool = new ThreadPool(2);
        final CountDownLatch done = new CountDownLatch(4);
        for (int i = 0; i < 4; i++) {
            pool.execute(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        pool.stopAllWorkers();
    }
}
