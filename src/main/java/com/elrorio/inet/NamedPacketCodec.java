package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface implemented by a class that can read and write a packet body.
 */
public interface NamedPacketCodec {
    /**
     * Returns the packet name supported by this codec.
     *
     * @return the packet name.
     */
    String getName();

    /**
     * Returns the array of command classes supported by this codec.
     *
     * @return an array of command classes.
     */
    public Class[] getTypes();

    /**
     * Writes the specified command to the output stream.
     *
     * @param command the command to write.
     * @param out     the output stream.
     * @throws java.io.IOException if there is an output error.
     */
    void write(LimitedRequest command, OutputStream out) throws IOException;

    /**
     * Reads a command from the input stream and return the resulting command.
     *
     * @param context the client session context.
     * @param name    the command name bytes.
     * @param colon   a flag passed to the codec.
     * @param in      the input stream.
     * @return the command read.
     * @throws java.io.IOException if there is an input error.
     */
    LimitedRequest read(ClientSessionContext context, byte[] name, boolean colon, InputStream in) throws IOException;
}
