package com.elrorio.inet.transfer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes and reads the messages of one class, each led by its one-byte type id.
 */
public abstract class MessageCodec {

    public abstract int getTypeId();

    public abstract Class getMessageClass();

    /** Writes the type id and the message. */
    public abstract void writeBody(Message message, OutputStream stream) throws IOException;

    /** Reads a message whose type id has been read. */
    public abstract Message readBody(InputStream stream) throws IOException;

    /** Fails unless the message is of this codec's class. */
    protected void validate(Message message) {
        if (!getMessageClass().isInstance(message)) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }
}
