package com.elrorio.util.task;

import com.elrorio.util.Assert;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs each task in a thread of its own; tasks added before the start wait for it.
 */
public class MultiThreadedExecutor implements TaskExecutor {

    private final boolean daemon;
    private final List<Task> waiting = new LinkedList<Task>();
    private final List<Thread> threads = new LinkedList<Thread>();
    private boolean started;

    /** @param daemon whether the threads are daemon threads */
    public MultiThreadedExecutor(boolean daemon) {
        this.daemon = daemon;
    }

    public synchronized void addTask(Task task) {
        Assert.notNull(task);
        if (started) {
            run(task);
        } else {
            waiting.add(task);
        }
    }

    public synchronized void start() {
        started = true;
        while (!waiting.isEmpty()) {
            run(waiting.remove(0));
        }
    }

    /** Stops taking tasks and interrupts the running ones. */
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

    public synchronized int getTasksCount() {
        return waiting.size();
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
