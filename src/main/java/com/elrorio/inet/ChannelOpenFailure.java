/*
 * Represents a message with fixed type 92 that carries a recipient channel, a reason code, an
 * additional-info string and a language tag. readFrom and writeTo handle the fields in the same
 * order: two unsigned 32-bit values, then two length-prefixed byte strings converted with the
 * charset named by stringTable[0]. writeTo first calls the superclass writer. readFrom starts
 * directly with the recipient channel, so the caller must already have consumed whatever
 * super.writeTo emits. The accept method hands the message to a ChannelRequestVisitor.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelOpenFailure extends AbstractMessage implements Visitable2 {

    /**
     * Passed to the superclass constructor, so every instance carries this type number.
     */
    public static final int MESSAGE_TYPE = 92;
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_THREE = 3;
    public static final int FLAG_FOUR = 4;
    private final long recipientChannel;
    private final long reasonCode;
    private final String additionalInfo;
    private final String languageTag;
    private static final String[] stringTable;

    /**
     * Reads exactly four fields in writeTo's order. The stream must be non-null, and the strings
     * are decoded with the same charset name that writeTo uses, so round-tripped text matches.
     */
    public static ChannelOpenFailure readFrom(InputStream in) throws IOException {
        Assert.notNull((Object) in);
        long recipientChannel = UInt32.readValue(in);
        long reasonCode = UInt32.readValue(in);
        String additionalInfo = new String(LengthPrefixedIO.readBytes(in), ChannelOpenFailure.stringTable[0]);
        String languageTag = new String(LengthPrefixedIO.readBytes(in), ChannelOpenFailure.stringTable[0]);
        return new ChannelOpenFailure(recipientChannel, reasonCode, additionalInfo, languageTag);
    }

    public ChannelOpenFailure(final long recipientChannel, final long reasonCode, final String additionalInfo, final String languageTag) {
        super(ChannelOpenFailure.MESSAGE_TYPE);
        this.recipientChannel = recipientChannel;
        this.reasonCode = reasonCode;
        this.additionalInfo = additionalInfo;
        this.languageTag = languageTag;
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        super.writeTo(out);
        // Fields follow the superclass output in this order: channel, reason, info, language tag.
        // Both strings must be non-null here, because getBytes is called on them.
        UInt32.writeUInt32Checked(this.recipientChannel, out);
        UInt32.writeUInt32Checked(this.reasonCode, out);
        LengthPrefixedIO.writeBytes(this.additionalInfo.getBytes(ChannelOpenFailure.stringTable[0]), out);
        LengthPrefixedIO.writeBytes(this.languageTag.getBytes(ChannelOpenFailure.stringTable[0]), out);
    }

    public long getRecipientChannel() {
        return this.recipientChannel;
    }

    public long getReasonCode() {
        return this.reasonCode;
    }

    public String getAdditionalInfo() {
        return this.additionalInfo;
    }

    public String getLanguageTag() {
        return this.languageTag;
    }

    /**
     * The visitor must be non-null; the call resolves to the visit overload for
     * ChannelOpenFailure.
     */
    public void accept(final ChannelRequestVisitor visitor) {
        Assert.notNull((Object) visitor);
        visitor.visit(this);
    }

    @Override
    public String toString() {
        final boolean b = ChannelOpen.enabled;
        final StringBuffer buf = new StringBuffer();
        buf.append(ChannelOpenFailure.stringTable[2]);
        buf.append(ChannelOpenFailure.stringTable[3] + this.recipientChannel);
        buf.append(ChannelOpenFailure.stringTable[1] + this.reasonCode);
        buf.append(ChannelOpenFailure.stringTable[4] + this.additionalInfo);
        buf.append(new StringBuffer().append("").append(this.languageTag).append("").toString());
        final String toString = super.toString();
        if (b) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
        return toString;
    }

    /**
     * A one-character string has its character XORed with 0x29; any other length passes through
     * unchanged.
     */
    private static char[] toCharKey(final String key) {
        final char[] ch = key.toCharArray();
        if (ch.length == 1) {
            final char[] array = ch;
            final int n = 0;
            array[n] ^= 0x29;
        }
        return ch;
    }

    /**
     * Each character is XORed in place with a key from the cycle 83, 86, 3, 126, 41, chosen by
     * index mod 5. For example, index 8 uses key 126. The result is interned.
     */
    private static String xorDecode(final char[] ch) {
        int i = ch.length;
        final char[] chars = ch;
        for (int n = 0; i > n; ++n) {
            int key;
            switch (n % 5) {
                case 0: {
                    key = 83;
                    break;
                }
                case 1: {
                    key = 86;
                    break;
                }
                case 2: {
                    key = 3;
                    break;
                }
                case 3: {
                    key = 126;
                    break;
                }
                default: {
                    key = 41;
                    break;
                }
            }
            chars[n] ^= (char)key;
            i = (i = chars.length);
        }
        return new String(chars).intern();
    }
    static {
        // Built at class load; entry 0 is the charset name used by both readFrom and writeTo.
        stringTable = new String[] { xorDecode(toCharKey("")), xorDecode(toCharKey("")), xorDecode(toCharKey("")), xorDecode(toCharKey("")), xorDecode(toCharKey("")) };
    }
}
