package com.elrorio;

/**
 * A thread of a synchronization transfer; interrupting it stops the transfer.
 */
public class TaskBase extends Thread {
    /** Milliseconds a waiting task sleeps between two checks. */
    public static int pollInterval = 1000;
    public static boolean exitLoops;

    public TaskBase(ThreadGroup group, String name) {
        super(group, name);
    }

    /**
     * Throws once the thread was interrupted.
     */
    protected void checkStopped() throws TransferException {
        if (isInterrupted()) {
            throw new TransferException(new InterruptedException());
        }
    }
}
