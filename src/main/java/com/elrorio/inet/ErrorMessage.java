/*
 * Carries an error report made of a numeric reason code, a description and a language tag, and
 * converts it to and from two wire forms. The InputStream form uses a 32-bit reason code and
 * length-prefixed strings encoded with a charset taken from the messages table. The ByteSource and
 * BuildFlags form leaves field encoding to those types. In both forms the superclass header is
 * written first and the three fields follow in the same order they are read, so readers and
 * writers must change together.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer.BuildFlags;
import com.elrorio.inet.transfer.ByteSource;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ErrorMessage extends AbstractMessage implements MessageFilter {
    public static final int VERSION = 1;
    private final long reasonCode;
    private final String description;
    private final String languageTag;
    /**
     * Fixed strings built once at class load: entries 0 and 1 name the charsets for the
     * description and the language tag, and the others are the labels toString joins.
     */
    private static final String[] messages = new String[]{ErrorMessage.unscrambleString(ErrorMessage.toXorChars("")), ErrorMessage.unscrambleString(ErrorMessage.toXorChars("")), ErrorMessage.unscrambleString(ErrorMessage.toXorChars("")), ErrorMessage.unscrambleString(ErrorMessage.toXorChars("")), ErrorMessage.unscrambleString(ErrorMessage.toXorChars("")), ErrorMessage.unscrambleString(ErrorMessage.toXorChars(""))};

    /**
     * Reads only the body, so the caller must already have consumed the header that writeTo emits
     * first. The body is a 32-bit reason code, then the description, then the language tag, each
     * string as a length-prefixed byte block.
     */
    public static ErrorMessage readFrom(InputStream inputStream) throws IOException {
        Assert.notNull(inputStream);
        int reasonCode = UInt32.readInt(inputStream);
        String description = new String(LengthPrefixedIO.readBytes(inputStream), messages[0]);
        String languageTag = new String(LengthPrefixedIO.readBytes(inputStream), messages[1]);
        return new ErrorMessage(reasonCode, description, languageTag);
    }

    /**
     * This form reads the reason code as a full long, while the stream form holds only 32 bits.
     */
    public static AbstractMessage readFrom(ByteSource byteSource) throws IOException {
        Assert.notNull(byteSource);
        long reasonCode = byteSource.readLong();
        String description = byteSource.readString();
        String languageTag = byteSource.readString();
        return new ErrorMessage(reasonCode, description, languageTag);
    }

    /**
     * Assert rejects a null description or language tag. The superclass receives 1, the same value
     * as VERSION.
     */
    public ErrorMessage(long reasonCode, String description, String languageTag) {
        super(1);
        Assert.notNull(description);
        Assert.notNull(languageTag);
        this.reasonCode = reasonCode;
        this.description = description;
        this.languageTag = languageTag;
    }

    public long getReasonCode() {
        return this.reasonCode;
    }

    public String getDescription() {
        return this.description;
    }

    public String getLanguageTag() {
        return this.languageTag;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        // The long reason code goes out as 32 bits, matching the single int that
        // readFrom(InputStream) reads back.
        UInt32.writeUInt32Checked(this.reasonCode, outputStream);
        LengthPrefixedIO.writeBytes(this.description.getBytes(messages[0]), outputStream);
        LengthPrefixedIO.writeBytes(this.languageTag.getBytes(messages[1]), outputStream);
    }

    @Override
    public void writeTo(BuildFlags buildFlags) throws IOException {
        super.writeTo(buildFlags);
        buildFlags.writeLong(this.reasonCode);
        buildFlags.writeString(this.description);
        buildFlags.writeString(this.languageTag);
    }

    /**
     * Double dispatch: the visitor's overload for ErrorMessage is chosen, and its boolean is
     * returned unchanged.
     */
    public boolean accept(PacketVisitor packetVisitor) {
        return packetVisitor.visit(this);
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(messages[5]);
        stringBuffer.append(messages[4]).append(this.reasonCode);
        stringBuffer.append(messages[2]).append(this.description);
        stringBuffer.append(messages[3]).append(this.languageTag).append("");
        return stringBuffer.toString();
    }

    /**
     * A one-character input has that char XORed with 2, and input of any other length comes back
     * unchanged as a char array.
     */
    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 2);
        }
        return chars;
    }

    /**
     * Overwrites each char of the array in place, XORing it with one of five fixed values picked
     * by index mod 5, and returns the interned string.
     */
    private static String unscrambleString(char[] chars) {
        char[] buffer = chars;
        int length = buffer.length;
        int index = 0;
        while (length > index) {
            char[] target = buffer;
            int position = index;
            target[position] = (char)(target[position] ^ switch (index % 5) {
                case 0: {
                    yield 8;
                }
                case 1: {
                    yield 49;
                }
                case 2: {
                    yield 14;
                }
                case 3: {
                    yield 38;
                }
                default: {
                    yield 2;
                }
            });
            ++index;
        }
        return new String(buffer).intern();
    }
}
