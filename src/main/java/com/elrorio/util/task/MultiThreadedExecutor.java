package com.elrorio.util.task;

import com.elrorio.util.Assert;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs each task at once in a thread of its own (its users add tasks without starting it);
 * {@link #stop()} interrupts the tasks still running.
 */
public class MultiThreadedExecutor implements TaskExecutor {

    private final boolean daemon;
    private final List<Thread> threads = new LinkedList<Thread>();
    private boolean started;

    /** @param daemon whether the threads are daemon threads */
    public MultiThreadedExecutor(boolean daemon) {
        this.daemon = daemon;
    }

    public synchronized void addTask(Task task) {
        Assert.notNull(task);
        run(task);
    }

    public synchronized void start() {
        started = true;
    }

    /** Interrupts the running tasks. */
    public synchronized void stop() {
        started = false;
        for (Thread thread : threads) {
            thread.interrupt();
        }
        threads.clear();
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /** @return the count of tasks running */
    public synchronized int getTasksCount() {
        return threads.size();
    }

    private void run(final Task task) {
        final Thread[] self = new Thread[1];
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    task.run();
                } finally {
                    synchronized (MultiThreadedExecutor.this) {
                        threads.remove(self[0]);
                    }
                }
            }
        });
        self[0] = thread;
        thread.setDaemon(daemon);
        threads.add(thread);
        thread.start();
    }

}
