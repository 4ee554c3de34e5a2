/*
 * Packet codec for ValidatedString under type code 68 that writes one text line and reads it back.
 * write builds "D" plus formatTag, a space, the digit 0, a space and the value, ends the line with
 * a newline and encodes it with the charset named by encodedName. read takes the value from the
 * third field of the split line.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ListingCodec extends AbstractPacket {
    private static final byte TYPE_CODE = (byte)68;
    private static final String formatTag = decodeString(decodeChars(""));
    private static final String encodedName = decodeString(decodeChars(""));
    
    @Override
    public byte getTypeCode() {
        return TYPE_CODE;
    }
    
    @Override
    public Class getPacketClass() {
        return ValidatedString.class;
    }
    
    @Override
    public Marker read(InputStream in) throws IOException {
        // Index 2 is the field after the "D" prefix and the 0 written by write. A line with fewer
        // than three parts makes split[2] throw ArrayIndexOutOfBoundsException.
        String string = readLine(in);
        String[] split = StringTools.split(string, " ", false);
        return new ValidatedString(split[2]);
    }
    
    @Override
    public void write(Marker marker, OutputStream out) throws IOException {
        checkType(marker);
        StringBuffer buf = new StringBuffer();
        buf.append('D');
        buf.append(formatTag);
        buf.append(" ");
        // The middle field is always the int 0, appended as the text "0".
        buf.append(0);
        buf.append(" ");
        buf.append(((ValidatedString)marker).getValue());
        buf.append('\n');
        String text = buf.toString();
        // String.getBytes(String) throws UnsupportedEncodingException, which is an IOException,
        // when the charset name is unknown.
        byte[] bytes = text.getBytes(encodedName);
        out.write(bytes);
    }
    
    private static char[] decodeChars(final String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0xc);
        }
        return chars;
    }
    
    // XORs each char with a repeating five-value key.
    private static String decodeString(final char[] chars) {
        char[] result = chars;
        for (int i = 0, length = result.length; i < length; ++i) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x006d;
                    break;
                case 1:
                    mask = 0x005c;
                    break;
                case 2:
                    mask = 0x005a;
                    break;
                case 3:
                    mask = 0x0057;
                    break;
                default:
                    mask = 0x000c;
                    break;
            }
            result[i] = (char)(result[i] ^ mask);
        }
        return new String(result).intern();
    }
}
