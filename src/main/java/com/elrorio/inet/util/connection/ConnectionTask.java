/*
 * Repeatedly asks a Connector for a connection and passes each one to the subclass's onConnection
 * until the task is canceled. Failures from either step go to onError, which logs at WARNING only
 * while the task is not canceled, so failures caused by cancel() closing the connector stay
 * silent. Both cancel() and onDone() close the connector.
 */
package com.elrorio.inet.util.connection;

import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import java.util.logging.Level;

public abstract class ConnectionTask extends AbstractTask {

    private Connector connector;
    private static final String logMessage = decodeToString(decodeToChars(""));

    public ConnectionTask(Connector connector) {
        Assert.notNull(connector);
        this.connector = connector;
    }

    public Connector getConnector() {
        return connector;
    }

    @Override
    public void cancel() {
        super.cancel();
        connector.close();
    }

    @Override
    protected void execute() throws Exception {
        // The loop keeps going after an error, so a connector that keeps failing is retried at
        // once with no pause.
        while (canceled.isFalse()) {
            try {
                Connection connection = connector.openConnection();
                // Runs on this task's thread, so the next connection is not opened until
                // onConnection returns.
                onConnection(connection);
            } catch (Throwable e) {
                onError(e);
            }
        }
    }

    @Override
    protected void onError(Throwable e) {
        if (canceled.isFalse()) {
            logConnectionError(e);
        }
    }

    protected abstract void onConnection(Connection connection);

    @Override
    protected void onDone() {
        super.onDone();
        connector.close();
    }

    protected void logConnectionError(Throwable t) {
        // The level check avoids building a log record when WARNING is filtered out.
        if (!logger.isLoggable(Level.WARNING)) return;
        logger.log(Level.WARNING, logMessage, t);
    }

    private static char[] decodeToChars(String decoded) {
        char[] chars = decoded.toCharArray();
        //a string shorter than two chars gets its first char XORed once more
        if (chars.length == 1) chars[0] ^= 7;
        return chars;
    }

    /**
     * The XOR keys cycle by index modulo 5 through 56, 18, 68, 73 and 7, and the result is
     * interned.
     */
    private static String decodeToString(char[] encoded) {
        char[] xor = encoded;
        char c;
        for (int i = 0, len = xor.length; i < len; i++) {
            c = xor[i];
            switch (i % 5) {
                case 0:
                    c ^= 56;
                    break;
                case 1:
                    c ^= 18;
                    break;
                case 2:
                    c ^= 68;
                    break;
                case 3:
                    c ^= 73;
                    break;
                default:
                    c ^= 7;
                    break;
            }
            xor[i] = c;
        }
        return new String(xor).intern();
    }
}
