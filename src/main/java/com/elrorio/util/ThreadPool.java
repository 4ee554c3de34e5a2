/*
 * Runs tasks on a fixed set of PoolWorker objects, all created in the constructor and each given
 * the shared idleWorkers queue. execute takes a worker from that queue and passes it the task, so
 * isBusy reports whether the queue is empty at that moment. Shutdown has two stages:
 * stopAllWorkers first stops the workers sitting in the idle queue, waits STOP_WAIT_TIME, and then
 * stops any worker in the full array that is still alive.
 */
package com.elrorio.util;

public final class ThreadPool {
    /**
     * The wait is in milliseconds, as Thread.sleep expects.
     */
    private static final int STOP_WAIT_TIME = 250;

    private final ObjectFIFO idleWorkers;
    private final PoolWorker[] workers;

    private static final String errorMessage = decodeString(xorChars(""));

    public ThreadPool(final int aNumberThreads) {
        // The thread count is checked against 0 before any array or queue is sized from it.
        Assert.greater(aNumberThreads, 0L, errorMessage);
        // The idle queue is sized to the thread count, so it has room for every worker.
        idleWorkers = new ObjectFIFO(aNumberThreads);
        workers = new PoolWorker[aNumberThreads];
        for (int i = 0; i < workers.length; i++) {
            workers[i] = new PoolWorker(idleWorkers);
        }
    }

    public int getCapacity() {
        return workers.length;
    }

    public boolean isBusy() {
        // An empty idle queue means every worker has been taken by execute.
        return idleWorkers.isEmpty();
    }

    public void execute(final Runnable aRunnable) throws InterruptedException {
        // An InterruptedException from remove passes straight through to the caller, and no worker
        // is handed the task in that case.
        final PoolWorker worker = (PoolWorker) idleWorkers.remove();
        worker.process(aRunnable);
    }

    public void stopIdleWorkers() {
        try {
            // The workers are taken out of the idle queue before they are stopped, so execute
            // cannot pick them afterwards.
            final Object[] idles = idleWorkers.removeAll();
            for (int i = 0; i < idles.length; i++) {
                ((PoolWorker) idles[i]).stop();
            }
        } catch (final InterruptedException e) {
            // The interrupt flag is set again so the caller can still see that the thread was
            // interrupted.
            Thread.currentThread().interrupt();
        }
    }

    public void stopAllWorkers() {
        stopIdleWorkers();
        try {
            Thread.sleep(STOP_WAIT_TIME);
        } catch (final InterruptedException e) {
        }
        // This second pass over the whole array reaches workers that were running tasks, and so
        // were not in the idle queue, when the idle ones were stopped.
        for (int i = 0; i < workers.length; i++) {
            if (workers[i].isAlive()) {
                workers[i].stop();
            }
        }
    }

    // Decodes the obfuscated string constants.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7b;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
