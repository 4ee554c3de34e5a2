package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serializer for <code>KeyDataEvent2</code>.
 */
public final class KeyExchangeSerializer
    implements PacketCodec {

    /**
     * Creates a new instance of <code>KeyExchangeSerializer</code>.
     */
    public KeyExchangeSerializer() {
    }

    /**
     * Returns the message id.
     *
     * @return int The message id.
     */
    public int getTypeId() {
        return 92;
    }

    /**
     * Returns the associated command types.
     *
     * @return Class[] The command types.
     */
    public Class[] getTypes() {
        return new Class[] {KeyDataEvent2.class};
    }

    /**
     * Serialized a request object to an output stream.
     *
     * @param command The request.
     * @param out The output stream.
     *
     * @exception java.io.IOException If there was a serialization problem.
     */
    public void write(LimitedRequest command, OutputStream out) throws IOException {
        KeyDataEvent2 encoded= (KeyDataEvent2)command;
        UInt32.writeUInt32(encoded.getFirst(), out);
        UInt32.writeUInt32(encoded.getSecond(), out);

        LengthPrefixedIO.writeBytes(encoded.getFirstData(), out);
        LengthPrefixedIO.writeBytes(encoded.getSecondData(), out);
    }

    /**
     * Deserializes a request object from the supplied input stream.
     *
     * @param session The session object.
     * @param in The input stream.
     * @return LimitedRequest The resulting request.
     *
     * @exception java.io.IOException If there was a serialization problem.
     */
    public LimitedRequest read(ClientSessionContext session, InputStream in) throws IOException {
        long prime= UInt32.readUInt32(in);
        long generator= UInt32.readUInt32(in);
        byte[] publicData= LengthPrefixedIO.readBytes(in);
        byte[] privateData= LengthPrefixedIO.readBytes(in);

        return new KeyDataEvent2(session, prime, generator, publicData, privateData);
    }
}
