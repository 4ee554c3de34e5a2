package com.elrorio.util;

/**
 * A worker thread of a {@link ThreadPool}: it puts itself in the queue of idle workers, runs the
 * task handed to it by {@link #process(Runnable)}, and starts over until stopped.
 */
public class PoolWorker {

    private static final java.util.logging.Logger log = java.util.logging.Logger.getLogger(PoolWorker.class.getName());

    private final ObjectFIFO idleWorkers;
    private final ObjectFIFO handoff = new ObjectFIFO(1);
    private final Thread thread;
    private volatile boolean stopped;

    public PoolWorker(ObjectFIFO idleWorkers) {
        Assert.notNull(idleWorkers);
        this.idleWorkers = idleWorkers;
        thread = new Thread(new Runnable() {
            public void run() {
                work();
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** Hands a task to this (idle) worker. */
    public void process(Runnable task) throws InterruptedException {
        handoff.add(task);
    }

    public void stop() {
        stopped = true;
        thread.interrupt();
    }

    public boolean isAlive() {
        return thread.isAlive();
    }

    private void work() {
        try {
            while (!stopped) {
                idleWorkers.add(this);
                Runnable task = (Runnable) handoff.remove();
                try {
                    task.run();
                } catch (RuntimeException e) {
                    log.log(java.util.logging.Level.WARNING, "task failed", e);
                }
                Thread.interrupted();
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

}
