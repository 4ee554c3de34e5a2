/*
 * Models the key-exchange init message of type 20: a 16-byte cookie, ten TokenLists of algorithm
 * or language names, a first-packet-follows flag and a 32-bit reserved value. An instance is
 * either built fresh with a random cookie, after which all ten lists must be set, or parsed from
 * raw bytes that are kept. For a parsed packet, writeTo replays those bytes rather than encoding
 * again. The static debugFlag and AbstractEvent.toggled are flipped by the parsing constructor and
 * by toString, and debugFlag decides whether writeTo also appends a fresh encoding. Fields are
 * read, written and printed in one fixed order.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

public class KexInitPacket extends AbstractMessage implements MessageFilter
{
    /**
     * Message number: readFrom places it in data[0] so that the parsing constructor, which skips
     * one leading byte, sees a whole packet.
     */
    public static final int PACKET_TYPE = 20;
    /**
     * setCookie enforces this length for both built and parsed packets.
     */
    private static final int COOKIE_LENGTH = 16;

    private byte[] cookie;
    private TokenList kexAlgorithms;
    private TokenList serverHostKeyAlgorithms;
    private TokenList clientServerEncryptionAlgorithms;
    private TokenList serverClientEncryptionAlgorithms;
    private TokenList clientServerMacAlgorithms;
    private TokenList serverClientMacAlgorithms;
    private TokenList clientServerCompressionAlgorithms;
    private TokenList serverClientCompressionAlgorithms;
    private TokenList clientServerLanguages;
    private TokenList serverClientLanguages;
    private BooleanValue firstKexPacketFollows;
    /**
     * Kept as a long so unsigned 32-bit values fit; on output it goes through
     * UInt32.writeUInt32Checked.
     */
    private long reserved;

    /**
     * Set only by the parsing constructor; when non-null, writeTo writes these exact bytes first.
     */
    private byte[] rawBytes = null;

    /**
     * Static, so one value is shared by all instances; when it is true, writeTo follows stored raw
     * bytes with a new encoding of the fields.
     */
    public static boolean debugFlag;

    private static final String[] strings = new String[]{
        decode(toChars("")), //0
        decode(toChars("")), //1
        decode(toChars("")), //2
        decode(toChars("")), //3
        decode(toChars("")), //4
        decode(toChars("")), //5
        decode(toChars("")), //6
        decode(toChars("")), //7
        decode(toChars("")), //8
        decode(toChars("")), //9
        decode(toChars("")), //10
        decode(toChars("")), //11
        decode(toChars("")), //12
        decode(toChars("")), //13
    };

    /**
     * Sizes the buffer from in.available(), so it reads only what the stream reports as ready; for
     * example 150 available bytes give a 151-byte array with byte 0 set to 20 and bytes 1 to 150
     * filled from the stream.
     */
    public static KexInitPacket readFrom(InputStream in) throws IOException
    {
        Assert.notNull(in);
        byte[] data = new byte[in.available() + 1];
        data[0] = PACKET_TYPE;
        IOTools.read(data, 1, data.length - 1, in);
        return new KexInitPacket(data);
    }

    public KexInitPacket()
    {
        super(PACKET_TYPE);
        cookie = new byte[COOKIE_LENGTH];
        // Every TokenList is still null here, so writeTo throws NullPointerException until all ten
        // setters have been called.
        new SecureRandom().nextBytes(cookie);
        firstKexPacketFollows = BooleanValue.FALSE;
        reserved = 0;
    }

    /**
     * Parses in wire order through the setters, so each list is null-checked and the cookie length
     * is checked; any IOException from the readers propagates.
     */
    public KexInitPacket(byte[] rawBytes) throws IOException
    {
        super(PACKET_TYPE);
        // debugFlag is saved before parsing so that the toggle below is based on its value at
        // entry.
        boolean flag = debugFlag;
        this.rawBytes = rawBytes;
        ByteArrayInputStream in = new ByteArrayInputStream(rawBytes);
        // The leading byte is read and dropped without checking that it is 20.
        IntIO.readUnsignedByte(in); // skip packet type
        setCookie(IOTools.read(new byte[COOKIE_LENGTH], in));
        setKexAlgorithms(TokenList.readFrom(in));
        setServerHostKeyAlgorithms(TokenList.readFrom(in));
        setClientServerEncryptionAlgorithms(TokenList.readFrom(in));
        setServerClientEncryptionAlgorithms(TokenList.readFrom(in));
        setClientServerMacAlgorithms(TokenList.readFrom(in));
        setServerClientMacAlgorithms(TokenList.readFrom(in));
        setClientServerCompressionAlgorithms(TokenList.readFrom(in));
        setServerClientCompressionAlgorithms(TokenList.readFrom(in));
        setClientServerLnguages(TokenList.readFrom(in));
        setServerClientLanguages(TokenList.readFrom(in));
        setFirstKexPacketFollows(BooleanValue.valueOf(in));
        setReserved(UInt32.readValue(in));
        // When AbstractEvent.toggled is set, debugFlag becomes the opposite of its value at entry,
        // so each such parse flips it once.
        if (AbstractEvent.toggled) {
            debugFlag = !flag;
        }
    }

    public byte[] getCookie()
    {
        return cookie;
    }

    public void setCookie(byte[] cookie)
    {
        Assert.notNull(cookie);
        // A wrong length fails with strings[0] followed by the actual length, for example 15 for a
        // 15-byte array.
        Assert.isTrue(cookie.length == COOKIE_LENGTH, strings[0] + cookie.length);
        this.cookie = cookie;
    }

    public TokenList getKexAlgorithms()
    {
        return kexAlgorithms;
    }

    public void setKexAlgorithms(TokenList kexAlgorithms)
    {
        Assert.notNull(kexAlgorithms);
        this.kexAlgorithms = kexAlgorithms;
    }

    public TokenList getServerHostKeyAlgorithms()
    {
        return serverHostKeyAlgorithms;
    }

    public void setServerHostKeyAlgorithms(TokenList serverHostKeyAlgorithms)
    {
        Assert.notNull(serverHostKeyAlgorithms);
        this.serverHostKeyAlgorithms = serverHostKeyAlgorithms;
    }

    public TokenList getClientServerEncryptionAlgorithms()
    {
        return clientServerEncryptionAlgorithms;
    }

    public void setClientServerEncryptionAlgorithms(TokenList clientServerEncryptionAlgorithms)
    {
        Assert.notNull(clientServerEncryptionAlgorithms);
        this.clientServerEncryptionAlgorithms = clientServerEncryptionAlgorithms;
    }

    public TokenList getServerClientEncryptionAlgorithms()
    {
        return serverClientEncryptionAlgorithms;
    }

    public void setServerClientEncryptionAlgorithms(TokenList serverClientEncryptionAlgorithms)
    {
        Assert.notNull(serverClientEncryptionAlgorithms);
        this.serverClientEncryptionAlgorithms = serverClientEncryptionAlgorithms;
    }

    public TokenList getClientServerMacAlgorithms()
    {
        return clientServerMacAlgorithms;
    }

    public void setClientServerMacAlgorithms(TokenList clientServerMacAlgorithms)
    {
        Assert.notNull(clientServerMacAlgorithms);
        this.clientServerMacAlgorithms = clientServerMacAlgorithms;
    }

    public TokenList getServerClientMacAlgorithms()
    {
        return serverClientMacAlgorithms;
    }

    public void setServerClientMacAlgorithms(TokenList serverClientMacAlgorithms)
    {
        Assert.notNull(serverClientMacAlgorithms);
        this.serverClientMacAlgorithms = serverClientMacAlgorithms;
    }

    public TokenList getClientServerCompressionAlgorithms()
    {
        return clientServerCompressionAlgorithms;
    }

    public void setClientServerCompressionAlgorithms(TokenList clientServerCompressionAlgorithms)
    {
        Assert.notNull(clientServerCompressionAlgorithms);
        this.clientServerCompressionAlgorithms = clientServerCompressionAlgorithms;
    }

    public TokenList getServerClientCompressionAlgorithms()
    {
        return serverClientCompressionAlgorithms;
    }

    public void setServerClientCompressionAlgorithms(TokenList serverClientCompressionAlgorithms)
    {
        Assert.notNull(serverClientCompressionAlgorithms);
        this.serverClientCompressionAlgorithms = serverClientCompressionAlgorithms;
    }

    public TokenList getClientServerLnguages()
    {
        return clientServerLanguages;
    }

    public void setClientServerLnguages(TokenList clientServerLanguages)
    {
        Assert.notNull(clientServerLanguages);
        this.clientServerLanguages = clientServerLanguages;
    }

    public TokenList getServerClientLanguages()
    {
        return serverClientLanguages;
    }

    public void setServerClientLanguages(TokenList serverClientLanguages)
    {
        Assert.notNull(serverClientLanguages);
        this.serverClientLanguages = serverClientLanguages;
    }

    public BooleanValue getFirstKexPacketFollows()
    {
        return firstKexPacketFollows;
    }

    public void setFirstKexPacketFollows(BooleanValue firstKexPacketFollows)
    {
        Assert.notNull(firstKexPacketFollows);
        this.firstKexPacketFollows = firstKexPacketFollows;
    }

    public long getReserved()
    {
        return reserved;
    }

    public void setReserved(long reserved)
    {
        // No range check is made here; the value is checked only when writeTo passes it to
        // UInt32.writeUInt32Checked.
        this.reserved = reserved;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException
    {
        // The stored bytes already start with the type byte, so normally they are the whole
        // output; when debugFlag is true, execution falls through and a full encoding is appended
        // after them.
        if (rawBytes != null) {
            out.write(rawBytes);
            if (!debugFlag) {
                return;
            }
        }
        // The parent writes first; the field order below must match the parsing constructor so
        // that a packet written here can be read back.
        super.writeTo(out);
        out.write(cookie);
        kexAlgorithms.writeTo(out);
        serverHostKeyAlgorithms.writeTo(out);
        clientServerEncryptionAlgorithms.writeTo(out);
        serverClientEncryptionAlgorithms.writeTo(out);
        clientServerMacAlgorithms.writeTo(out);
        serverClientMacAlgorithms.writeTo(out);
        clientServerCompressionAlgorithms.writeTo(out);
        serverClientCompressionAlgorithms.writeTo(out);
        clientServerLanguages.writeTo(out);
        serverClientLanguages.writeTo(out);
        firstKexPacketFollows.write(out);
        UInt32.writeUInt32Checked(reserved, out);
    }

    public boolean accept(PacketVisitor visitor)
    {
        // Double dispatch: the visitor's visit overload for KexInitPacket runs, and its result is
        // returned.
        return visitor.visit(this);
    }

    @Override
    public String toString()
    {
        // debugFlag is saved first, and AbstractEvent.toggled is flipped only after the string is
        // built, which affects how the next parse sets debugFlag.
        boolean flag = debugFlag;
        StringBuffer sb = new StringBuffer();
        // Labels are taken from strings by index in no sequential order; each index is paired with
        // one field, so reordering the table changes the labels.
        sb.append(strings[4]);
        sb.append(strings[3]).append(kexAlgorithms);
        sb.append(strings[13]).append(serverHostKeyAlgorithms);
        sb.append(strings[8]).append(clientServerEncryptionAlgorithms);
        sb.append(strings[10]).append(serverClientEncryptionAlgorithms);
        sb.append(strings[5]).append(clientServerMacAlgorithms);
        sb.append(strings[6]).append(serverClientMacAlgorithms);
        sb.append(strings[2]).append(clientServerCompressionAlgorithms);
        sb.append(strings[9]).append(serverClientCompressionAlgorithms);
        sb.append(strings[7]).append(clientServerLanguages);
        sb.append(strings[1]).append(serverClientLanguages);
        sb.append(strings[11]).append(firstKexPacketFollows);
        sb.append(strings[12]).append(reserved);
        String s = sb.toString();
        if (flag) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
        return s;
    }

    private static char[] toChars(String s)
    {
        // 0x76 is 118, the same key decode uses at positions where k % 5 is 4.
        char[] ac = s.toCharArray();
        if (ac.length == 1)
        {
            ac[0] = (char)(ac[0] ^ 0x76);
        }
        return ac;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char ac[])
    {
        for(int k = 0, l = ac.length; k < l; k++)
        {
            int j;
            // Position k takes the key for k % 5; for example position 6 uses 11.
            switch(k % 5)
            {
            case 0: // '\0'
                j = 28;
                break;

            case 1: // '\001'
                j = 11;
                break;

            case 2: // '\002'
                j = 74;
                break;

            case 3: // '\003'
                j = 34;
                break;

            default:
                j = 118;
                break;
            }
            ac[k] = (char)(ac[k] ^ j);
        }

        return (new String(ac)).intern();
    }
}
