/*
 * Packet codec for type code 69 whose body is the single byte 0x0A. write sends the type code
 * followed by 0x0A. read consumes only one byte, so it must be called after the type byte has been
 * read; it then returns one shared NoneAlgorithm.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TerminatorCodec extends AbstractPacket {

    private static final byte typeCode = 69;
    private static final String strings = decrypt(toXorChars(""));
    /**
     * Every successful read returns this same object.
     */
    private static final NoneAlgorithm INSTANCE = new NoneAlgorithm();
    
    @Override
    public byte getTypeCode() {
        return typeCode;
    }

    @Override
    public Class getPacketClass() {
        return NoneAlgorithm.class;
    }

    @Override
    public Marker read(InputStream in) throws IOException {
        int data = in.read();
        // End of stream (-1) and any byte other than 10 both raise the same IOException.
        if (data == -1 || data != 10) {
            throw new IOException(strings);
        }
        return INSTANCE;
    }

    /**
     * checkType validates the marker before anything is written, so a wrong marker writes no
     * bytes.
     */
    @Override
    public void write(Marker marker, OutputStream out) throws IOException {
        checkType(marker);
        byte[] data = new byte[]{typeCode, 0xA};
        out.write(data);
    }
    
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 35;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            chars[i] ^= (i % 5) == 0 ? 96 : 
                (i % 5) == 1 ? 100 : (i % 5) == 2 ? 45 : (i % 5) == 3 ? 115 : 35;
        }
        return new String(chars).intern();
    }
}
