package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The channel data codec.
 */
public class Frame13Codec implements MessageCodec5 {

    /**
     * Returns the message type code (always 0x0d).
     *
     * @return the message type code.
     */
    public int getTypeCode() {
        return (0x0d);
    }

    /**
     * Returns the message classes.
     *
     * @return the message classes.
     */
    public Class[] getMessageClasses() {
        Class result[] = new Class[1];
        result[0] = (DataEvent.class);
        return result;
    }

    /**
     * Writes the message to the specified output stream.
     *
     * @param message the message to write.
     * @param out     the output stream for the message.
     * @throws java.io.IOException if there is an error writing the message.
     */
    public void write(ChannelEvent message, OutputStream out) throws java.io.IOException {
        final DataEvent data = (DataEvent) message;
        UInt32.writeUInt32(data.getTimestamp(), out);
        LengthPrefixedIO.writeBytes(data.getData(), out);
    }

    /**
     * Reads a message from the specified input stream.
     *
     * @param context the client session context.
     * @param in      the input stream from which to read the message.
     * @return the message read.
     * @throws java.io.IOException if there is an error reading the message.
     */
    public ChannelEvent read(final ClientSessionContext context, final InputStream in) throws java.io.IOException {
        final long id = UInt32.readUInt32(in);
        final byte[] data = LengthPrefixedIO.readBytes(in);
        return new DataEvent(context, id, data);
    }
}
