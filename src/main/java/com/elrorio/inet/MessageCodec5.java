package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface for message codecs.
 */
public interface MessageCodec5 {
    /**
     * Returns type code of messages supported by formatter.
     */
    int getTypeCode();

    /**
     * Returns list of event classes supported by formatter.
     */
    Class[] getMessageClasses();

    /**
     * Writes event to binary stream.
     *
     * @throws IOException if i/o error occurs
     */
    void write(ChannelEvent r, OutputStream out) throws IOException;

    /**
     * Reads event from binary stream.
     *
     * @return event
     *
     * @throws IOException if i/o error occurs
     */
    ChannelEvent read(ClientSessionContext source, InputStream in) throws IOException;
}
