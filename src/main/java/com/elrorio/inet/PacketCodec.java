package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface implemented by a class that can read and write a packet body.
 */
public interface PacketCodec {
    /**
     * Returns the unique id of the packet body supported by this codec.
     *
     * @return the unique id for the packet body.
     */
    int getTypeId();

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
     * @param in      the input stream.
     * @return the command read.
     * @throws java.io.IOException if there is an input error.
     */
    LimitedRequest read(ClientSessionContext context, InputStream in) throws IOException;
}
