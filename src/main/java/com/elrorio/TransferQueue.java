package com.elrorio;

/**
 * TransferQueue
 * <p/>
 * Thread group that records an uncaught exception of its threads so that
 * it can be rethrown once the watched thread has ended.
 */

public class TransferQueue extends ThreadGroup {
    FileTransferTask thread = null;
    Throwable error = null;
    private static final String groupName
            = decodeString(decodeChars(""));

    public TransferQueue() {
        super(groupName);
    }

    public void setThread(FileTransferTask thread) {
        this.thread = thread;
    }


    /**
     * Rethrow
     * <p/>
     * Waits until the thread has ended, then rethrows a recorded uncaught
     * exception.
     *
     * @throws TransferException
     */
    public void rethrow() throws TransferException {
        while (thread.isAlive()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ie) {
                if (FileEntryTools.singleStep) {
                    break;
                }
            }
        }
        if (error != null) {
            throw new TransferException(error);
        }
    }


    public synchronized void uncaughtException(Thread t, Throwable throwable) {
        error = throwable;
        interrupt();
    }

    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 7;
        }
        return chars;
    }

    private static String decodeString(char[] input) {
        final char[] chars = input;
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            chars[i] ^= i % 5 == 0 ? 8 :
                    i % 5
                            == 1 ? 88 :
                            i % 5
                                    == 2 ? 35 :
                                    i % 5
                                            == 3 ? 84 :
                                            7;
        }

        return new String(chars).intern();
    }

}
