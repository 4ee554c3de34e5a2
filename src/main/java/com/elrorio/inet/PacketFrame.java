/*
 * Pairs a header and a body for one session with a mutable sequence number. Text headers are
 * converted with the same encoding name, STRINGS[0], in both directions. toPacket writes the
 * header and then the body, each length-prefixed, into one byte array, wraps it in a HexCommand
 * and copies the sequence into the command's position.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

import java.io.ByteArrayOutputStream;

public final class PacketFrame {

    private final ClientSessionContext connection;
    /**
     * Starts at 0 until setSequence is called; toPacket copies the value at call time.
     */
    private long sequence;
    private final byte[] header;
    private final byte[] body;

    public PacketFrame(ClientSessionContext connection, byte[] header, byte[] body) {
        Assert.notNull(connection);
        this.connection = connection;
        Assert.notNull(header);
        this.header = header;
        Assert.notNull(body);
        this.body = body;
    }

    public PacketFrame(ClientSessionContext connection, String header, byte[] body) {
        // The header is encoded with the same encoding name that getHeaderText uses to decode it,
        // so the text round-trips.
        this(connection, StringTools.encode(header, STRINGS[0]), body);
    }

    public ClientSessionContext getConnection() {
        return connection;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public byte[] getHeader() {
        return header;
    }

    public String getHeaderText() {
        return StringTools.decode(header, STRINGS[0]);
    }

    public byte[] getBody() {
        return body;
    }

    /**
     * Header then body order defines the layout; a reader must take two length-prefixed fields in
     * that order. Any exception is rethrown unchecked, so callers need no throws clause.
     */
    public HexCommand toPacket() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            LengthPrefixedIO.writeBytes(header, baos);
            LengthPrefixedIO.writeBytes(body, baos);
            HexCommand packet = new HexCommand(connection, baos.toByteArray());
            packet.setPosition(sequence);
            return packet;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String toString() {
        // The body is rendered through HexFormat.formatData and the header is decoded as text.
        return STRINGS[1] + sequence + STRINGS[3] + getHeaderText() +
            STRINGS[2] + HexFormat.formatData(body);
    }

    private static final String[] STRINGS = new String[] {
        decodeChars(prepareChars("")), decodeChars(prepareChars("")), 
        decodeChars(prepareChars("")), decodeChars(prepareChars("")) 
    };

    /**
     * Only one-character strings get the extra XOR with 0x9.
     */
    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x9;
        }
        return chars;
    }

    /**
     * The key is chosen by index mod 5; index 1 uses 0x24.
     */
    private static String decodeChars(char[] oa) {
        for (int i = 0, length = oa.length; i < length; i++) {
            oa[i] ^= i % 5
                    == 0 ? 0x1e  : i % 5 == 1 ? 0x24  : i % 5 == 2 ? 0x20  : i % 5 == 3 ? 0x64  : 0x9;
        }
        
        return new String(oa).intern();
    }
}
