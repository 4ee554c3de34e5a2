package com.elrorio.inet.transfer2;

import com.elrorio.inet.AbstractPacket;
import com.elrorio.inet.Marker;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This class handles the reading and writing of the messages that are
 * exchanged during file transfers.
 * Instances are constructed using the supplied instances of AbstractPacket.
 */
public final class MessageCodec
{
    private static final String errorMessage;

    static
    {
        errorMessage = unscrambleChars(scrambleChars(""));
    }

    private Map codecsById;
    private Map codecsByType;

    /**
     * Creates a new instance backed by the specified codecs for reading and formatting messages.
     *
     * @param  codecs the instances to use for creating and formatting messages.
     * @throws IllegalArgumentException if <code>codecs</code> is null.
     */
    public MessageCodec(final AbstractPacket[] codecs)
    {
        Assert.notNull(codecs);
        codecsById = new HashMap();
        codecsByType = new HashMap();

        for (int i=0; i < codecs.length; i++) {
            final AbstractPacket codec;
            codec = codecs[i];

            codecsById.put(new Byte(codec.getTypeCode()), codec);
            codecsByType.put(codec.getPacketClass(), codec);
        }
    }

    /**
     * Returns the codecs backing this instance.
     *
     * @return an array of <code>AbstractPacket</code> instances.
     */
    public AbstractPacket[] getCodecs()
    {
        final Collection codecsById;
        codecsById = this.codecsById.values();

        return (AbstractPacket[])codecsById.toArray(new AbstractPacket[codecsById.size()]);
    }

    /**
     * Reads a message from the specified stream.
     *
     * @param  inputStream the stream to read from.
     * @return a {@link Marker} instance, or null at the end of the stream.
     * @throws IOException if an I/O problem occurs or the type code is unknown.
     */
    public Marker read(final InputStream inputStream) throws IOException
    {
        Assert.notNull(inputStream);

        final int typeCode;
        typeCode = inputStream.read();

        if (typeCode == -1) {
            return null;
        }

        final AbstractPacket codec;
        codec = (AbstractPacket)codecsById.get(new Byte((byte)typeCode));

        if (codec == null) {
            throw new IOException(errorMessage);
        }

        return codec.read(inputStream);
    }

    /**
     * Writes the specified marker to the specified stream.
     *
     * @param  marker       the marker to write.
     * @param  outputStream the stream to which to write.
     * @throws IOException if an I/O problem occurs.
     */
    public void write(final Marker marker, final OutputStream outputStream) throws IOException
    {
        Assert.notNull(marker);
        Assert.notNull(outputStream);

        final AbstractPacket codec;
        codec = (AbstractPacket)codecsByType.get(marker.getClass());

        Assert.isTrue((codec != null), errorMessage);
        codec.write(marker, outputStream);
    }

    private static char[] scrambleChars(final String s)
    {
        final char[] c;
        c = s.toCharArray();

        if (c.length == 1) {
            c[0] ^= (char)75;
        }

        return c;
    }

    private static String unscrambleChars(final char[] c)
    {
        final int len;
        len = c.length;

        for (int i=0; i < len; i++) {
            char decodeChar;

            switch (i % 5) {
                case 0:
                    decodeChar = '\u0016';
                    break;

                case 1:
                    decodeChar = 'C';
                    break;

                case 2:
                    decodeChar = 'X';
                    break;

                case 3:
                    decodeChar = '_';
                    break;

                default:
                    decodeChar = 'K';
                    break;
            }

            c[i] = (char)(c[i] ^ decodeChar);
        }

        return new String(c).intern();
    }
}
