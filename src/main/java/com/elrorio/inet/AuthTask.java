/*
 * Runs one identity exchange over an encrypted connection as a task. The identity and connection
 * are set first, and isReady reports when both are present. onStart registers the two message
 * classes under ids 5 and 6. execute then sends a ServiceNamePacket carrying the identity and
 * expects a ServiceNameMessage back, raising an IOException on any other reply. onError stores the
 * throwable it is given, which isSuccessful and getError report afterwards.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

/**
 * Task that sends an identity message over a connection and checks the reply.
 */
public class AuthTask extends AbstractTask {

    private String identity;
    private EncryptedConnection connection;
    private Throwable error;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        Assert.isValidString(identity);
        this.identity = identity;
    }

    public EncryptedConnection getConnection() {
        return connection;
    }

    public void setConnection(EncryptedConnection connection) {
        Assert.notNull(connection);
        this.connection = connection;
    }

    public boolean isReady() {
        return identity != null && connection != null;
    }

    /**
     * Also true before the task has run, since error starts as null.
     */
    public boolean isSuccessful() {
        return error == null;
    }

    public Throwable getError() {
        return error;
    }

    @Override
    protected void onStart() {
        super.onStart();
        connection.registerMessage(5, ServiceNamePacket.class);
        connection.registerMessage(6, ServiceNameMessage.class);
    }

    @Override
    protected void execute() throws Exception {
        ServiceNamePacket message = new ServiceNamePacket(identity);
        connection.send(message);
        // Only the type of the reply is checked; its content is not read.
        if (!(connection.receive() instanceof ServiceNameMessage)) {
            throw new IOException(errorMessage);
        }
    }

    @Override
    protected void onError(Throwable e) {
        error = e;
    }
    private static char[] toLockChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 37;
        }
        return chars;
    }
    private static String unlock(char[] chars) {
        for (int i=0, len=chars.length; i<len; i++) {
            final char c = chars[i];
            chars[i] = (char)(c ^ locks[i%locks.length]);
        }//for
        return new String(chars).intern();
    }
    private static final char locks[] = {(char)52,(char)26,(char)30,(char)71,(char)37};
    private static final String errorMessage = unlock(toLockChars(""));

}
