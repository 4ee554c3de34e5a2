package com.elrorio.inet;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TimestampCodec extends AbstractPacket {

    private static final byte TYPE_CODE = 84;
    private static final int MILLIS_PER_SECOND = 1000;
    private static final String CHARSET = decode(toCharBuffer(""));

    @Override
    public byte getTypeCode() {
        return TYPE_CODE;
    }

    @Override
    public Class getPacketClass() {
        return TimeValue.class;
    }

    @Override
    public Marker read(InputStream in) throws IOException {
        String tokens[] = StringTools.split(readLine(in), " ", false);
        return new TimeValue(Long.parseLong(tokens[0]) * MILLIS_PER_SECOND, Long.parseLong(tokens[2]) * MILLIS_PER_SECOND);
    }

    @Override
    public void write(Marker marker, OutputStream out) throws IOException {
        boolean verbose = AbstractPacket.verbose;
        checkType(marker);
        StringBuffer buffer = new StringBuffer();
        buffer.append('T');
        buffer.append(((TimeValue) marker).getModifiedTime() / MILLIS_PER_SECOND);
        buffer.append(" ");
        buffer.append(0);
        buffer.append(" ");
        buffer.append(((TimeValue) marker).getAccessTime() / MILLIS_PER_SECOND);
        buffer.append(" ");
        buffer.append(0);
        buffer.append('\n');
        out.write(buffer.toString().getBytes(CHARSET));
        if (verbose)
            AbstractEvent.toggled = !AbstractEvent.toggled;
    }

    private static char[] toCharBuffer(String str) {
        char buffer[] = str.toCharArray();
        if (buffer.length == 1)
            buffer[0] ^= 45;
        return buffer;
    }

    private static String decode(char buffer[]) {
        int length = buffer.length;
        for (int i = 0; length > i; i++) {
            char ch = buffer[i];
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 125;
                    break;

                case 1:
                    xor = 116;
                    break;

                case 2:
                    xor = 101;
                    break;

                case 3:
                    xor = 34;
                    break;

                default:
                    xor = 45;
                    break;
            }
            buffer[i] = (char) (ch ^ xor);
        }

        return (new String(buffer)).intern();
    }
}
