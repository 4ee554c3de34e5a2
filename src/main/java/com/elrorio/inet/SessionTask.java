/*
 * Runs one client session as a task. onStart dispatches a HandlerEvent and then a HandledEvent,
 * cancelling if the latter throws HandleException. execute then dispatches the events returned by
 * ConnectionEventData responses in a loop. Cancelling and finishing both disconnect the
 * connection. Errors are logged only while the loop condition still holds.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.task.AbstractTask;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SessionTask extends AbstractTask {
    private final ClientSessionContext connection;
    private final Logger logger;
    private static final String[] strings = { decodeToString(decodeToChars("")),
            decodeToString(decodeToChars("")), };

    public SessionTask(ClientSessionContext connection) {
        Assert.notNull(connection);
        this.connection = connection;
        // The logger name comes from the strings table.
        logger = Logger.getLogger(strings[0]);
    }

    public ClientSessionContext getConnection() {
        return connection;
    }

    @Override
    public void cancel() {
        // Locking on the shared flag makes cancel run its body once; later calls see it set and
        // return without disconnecting again.
        synchronized (canceled) {
            if (canceled.isTrue())
                return;
            super.cancel();
            connection.disconnect();
        }
    }

    @Override
    protected void onStart() {
        new HandlerEvent(connection).dispatch();
        try {
            new HandledEvent(connection).dispatch();
        } catch (HandleException e) {
            // A failing HandledEvent stops the session before execute starts its loop.
            cancel();
        }
    }

    @Override
    protected void execute() throws Exception {
        // Each pass asks createTask for the next event and dispatches it; the condition is checked
        // again before every pass.
        while (shouldContinue()) {
            createTask().dispatch();
        }
    }

    @Override
    protected void onDone() {
        super.onDone();
        // Disconnects after the superclass work, whether or not cancel already did so.
        connection.disconnect();
    }

    @Override
    protected void onError(Throwable t) {
        if (shouldContinue()) {
            logger.log(Level.SEVERE, strings[1], t);
        }
    }

    private boolean shouldContinue() {
        // Shared by execute's loop and onError's logging decision; it reads the cancel flag and
        // the connection's isOpen result.
        return canceled.isFalse() && !connection.isOpen();
    }

    protected NamedEvent createTask() throws HandleException {
        // A HandleException from the dispatch propagates out of createTask and out of execute.
        return new ConnectionEventData(connection).dispatch().getResponse();
    }


    /**
     * Changes only a one-character input, by XOR with a fixed key.
     */
    private static char[] decodeToChars(String plain) {
        char[] chars = plain.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6a;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, then interns the
     * result.
     */
    private static String decodeToString(char[] chars) {
        char[] c = chars;
        for (int i = 0, len = c.length; i < len; ++i) {
            c[i] ^= (0 == i % 5 ? 0x76 : 2 == i % 5 ? 0x27 : 1 == i % 5 ? 0x64 :
                        3 == i % 5 ? 0x3b : 4 == i % 5 ? 0x6a : 0x6a);
        }
        return new String(c).intern();
    }

}
