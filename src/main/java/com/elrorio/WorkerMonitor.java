package com.elrorio;

/**
 * WorkerMonitor
 * <p/>
 * Helper thread for a worker: while the worker is alive it periodically
 * keeps the worker's session alive, reconnecting when needed, and reports
 * to the worker's listener.
 */

public class WorkerMonitor extends TaskBase {
    TransferWorker worker = null;
    public static int timeout = 60 * 1000;
    private int pollCount = timeout / pollInterval;
    private static final String[] s = new String[]{
            decodeString(decodeChars(""))
            , decodeString(decodeChars(""))

    };

    public WorkerMonitor(TransferWorker worker) {
        super(worker.getThreadGroup(), s[1] + worker.number);
        this.worker = worker;
    }

    /**
     * Run
     * <p/>
     * Waits for the poll period, then keeps the session alive until it
     * acknowledges; reports to the thread group once the retries are used up.
     */
    public void run() {
        boolean exitLoops = TaskBase.exitLoops;
        while (worker != null && worker.isAlive()) {
            try {
                checkStopped();

                for (int i = 0;
                     i < pollCount;
                     i++) {
                    sleep(pollInterval);
                    checkStopped();
                    if (exitLoops) {
                        break;
                    }
                }

                int attempt = 1;
                boolean acknowledged = false;
                while (!acknowledged) {
                    try {
                        acknowledged = worker.session.isSecure();
                        if (!acknowledged) {
                            worker.session.connect();
                        }
                    } catch (Exception e) {
                        if (attempt >= worker.maxRetries) {
                            TransferException ex =
                                    new TransferException(s[0] + attempt);
                            getThreadGroup().uncaughtException(this, ex);
                            if (exitLoops) {
                                attempt++;
                            }
                        } else {
                            attempt++;
                        }
                        if (exitLoops) {
                            break;
                        }
                    }
                }

                DataEvent transferredEvent = new DataEvent(worker.number);
                worker.listener.logData(transferredEvent);

            } catch (Exception e) {
                if (exitLoops) {
                    break;
                }
            }
        }
    }


    public void interrupt() {
        super.interrupt();
    }

    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x48;
        }
        return chars;
    }

    private static String decodeString(char[] input) {
        final char[] chars = input;
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            chars[i] ^= i % 5 == 0 ? 22 :
                    i % 5
                            == 1 ? 34 :
                            i % 5
                                    == 2 ? 89 :
                                    i % 5
                                            == 3 ? 120 :
                                            72;
        }

        return new String(chars).intern();
    }

}
