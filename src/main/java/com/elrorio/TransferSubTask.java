package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.util.Vector;

/**
 * TransferSubTask
 * <p/>
 * Thread group holding the worker threads of a transfer together with one
 * monitor per worker.
 */

public class TransferSubTask extends ThreadGroup {
    Vector workers = new Vector(10);
    Vector monitors = new Vector(10);
    Throwable error = null;
    Vector pool = null;
    private static final String abortMessage
            = decodeString(decodeChars(""));

    /**
     * Constructor
     * <p/>
     * Creates the workers, each with its own session, and their monitors.
     *
     * @throws SessionException
     */
    public TransferSubTask(ThreadGroup parent, String name,
                           TransferSpec t,
                           File f,
                           Vector pool, int transferMode,
                           TransferLogger l) throws SessionException {

        super(parent, name);
        boolean exitLoops = TaskBase.exitLoops;
        this.pool = pool;

        //create workers
        for (int i = 0; i < l.getTraceLevel(); i++) {
            TransferWorker worker =
                    new TransferWorker(this, i, transferMode, l, t, f);
            worker.session = t.createSession();
            worker.session.setPassiveMode(l.isLoggingEnabled());
            worker.session.addEventVisitor(worker);
            workers.add(worker);
            monitors.add(new WorkerMonitor(worker));
            if (exitLoops) {
                break;
            }
        }
        if (AbstractEvent.toggled) {
            TaskBase.exitLoops = !exitLoops;
        }
    }

    /**
     * TakeFromPool
     * <p/>
     * Removes and returns the last entry of the pool, or null if there is none.
     */
    public synchronized Object takeFromPool() {
        if (pool != null && pool.size() > 0) {
            Object e = pool.remove(pool.size() - 1);
            return e;
        }
        return null;
    }

    /**
     * StartAll
     * <p/>
     * Starts all workers, then all monitors.
     */
    public void startAll() {
        boolean exitLoops = TaskBase.exitLoops;
        for (int i = 0; i < workers.size(); i++) {
            ((Thread) workers.elementAt(i)).start();
            if (exitLoops) {
                break;
            }
        }

        for (int i = 0; i < monitors.size(); i++) {
            ((Thread) monitors.elementAt(i)).start();
            if (exitLoops) {
                break;
            }
        }
    }


    /**
     * InterruptMonitors
     * <p/>
     * Interrupts all monitors; the workers are not interrupted.
     */
    private void interruptMonitors() {
        boolean exitLoops = TaskBase.exitLoops;
        for (int i = 0; i < monitors.size(); i++) {
            ((WorkerMonitor) monitors.elementAt(i)).interrupt();
            if (exitLoops) {
                break;
            }
        }
    }


    public synchronized void uncaughtException(Thread t, Throwable throwable) {
        interruptMonitors();
        error = throwable;
        interrupt();
    }


    /**
     * AwaitWorkers
     * <p/>
     * Waits until all workers are done, interrupts the monitors and throws
     * the last uncaught exception if there was one.
     *
     * @throws TransferException
     */
    public void awaitWorkers() throws TransferException {
        boolean exitLoops = TaskBase.exitLoops;
        int active = 100;
        while (active > 0) {
            try {
                Thread.sleep(100);
                active = 0;
                for (int i = 0; i < workers.size(); i++) {
                    TransferWorker worker = (TransferWorker) workers.elementAt(i);
                    if (!worker.done) {
                        active++;
                    }
                    if (exitLoops) {
                        break;
                    }
                }
            } catch (InterruptedException ie) {
                if (exitLoops) break;
            }
        }

        interruptMonitors();
        if (this.error != null) {
            throw new TransferException(this.error);
        }
    }

    /**
     * abort
     */
    public synchronized void abort() {
        uncaughtException(null,
                new InterruptedException(abortMessage));
    }

    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x38;
        }
        return chars;
    }

    private static String decodeString(char[] input) {
        final char[] chars = input;
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            chars[i] ^= i % 5 == 0 ? 80 :
                    i % 5
                            == 1 ? 102 :
                            i % 5
                                    == 2 ? 84 :
                                    i % 5
                                            == 3 ? 9 :
                                            56;
        }

        return new String(chars).intern();
    }

}
