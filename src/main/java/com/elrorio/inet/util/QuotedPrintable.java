package com.elrorio.inet.util;

import java.io.ByteArrayOutputStream;

/**
 * Quoted-printable (RFC 2045): lines of at most 76 characters with soft breaks.
 */
public class QuotedPrintable implements Codec {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public char[] encode(byte[] data) {
        StringBuilder out = new StringBuilder(data.length * 3 / 2);
        int column = 0;
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xff;
            if (b == '\r' && i + 1 < data.length && data[i + 1] == '\n') {
                out.append("\r\n");
                column = 0;
                i++;
                continue;
            }
            boolean last = i + 1 == data.length || data[i + 1] == '\r';
            boolean plain = (b >= 33 && b <= 126 && b != '=') || ((b == ' ' || b == '\t') && !last);
            int width = plain ? 1 : 3;
            if (column + width > 75) {
                out.append("=\r\n");
                column = 0;
            }
            if (plain) {
                out.append((char) b);
            } else {
                out.append('=').append(HEX[b >> 4]).append(HEX[b & 15]);
            }
            column += width;
        }
        return out.toString().toCharArray();
    }

    public byte[] decode(char[] text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(text.length);
        for (int i = 0; i < text.length; i++) {
            char c = text[i];
            if (c != '=') {
                out.write(c);
                continue;
            }
            if (i + 1 < text.length && (text[i + 1] == '\r' || text[i + 1] == '\n')) {
                i++;
                if (text[i] == '\r' && i + 1 < text.length && text[i + 1] == '\n') {
                    i++;
                }
            } else if (i + 2 < text.length && Character.digit(text[i + 1], 16) >= 0
                    && Character.digit(text[i + 2], 16) >= 0) {
                out.write(Character.digit(text[i + 1], 16) * 16 + Character.digit(text[i + 2], 16));
                i += 2;
            } else {
                out.write(c);
            }
        }
        return out.toByteArray();
    }
}
