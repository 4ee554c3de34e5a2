package com.elrorio.inet.util;

import java.io.ByteArrayOutputStream;

/**
 * Uuencoding: lines of up to 45 bytes, each led by its length character; decoding passes over
 * "begin" and "end" lines.
 */
public class Uuencode implements Codec {

    public char[] encode(byte[] data) {
        StringBuilder out = new StringBuilder(data.length * 4 / 3 + data.length / 45 * 2 + 4);
        for (int start = 0; start < data.length; start += 45) {
            int length = Math.min(45, data.length - start);
            out.append(toChar(length));
            for (int i = start; i < start + length; i += 3) {
                int b0 = data[i] & 0xff;
                int b1 = i + 1 < start + length ? data[i + 1] & 0xff : 0;
                int b2 = i + 2 < start + length ? data[i + 2] & 0xff : 0;
                out.append(toChar(b0 >> 2)).append(toChar(((b0 << 4) | (b1 >> 4)) & 63))
                        .append(toChar(((b1 << 2) | (b2 >> 6)) & 63)).append(toChar(b2 & 63));
            }
            out.append('\n');
        }
        out.append("`\n");
        return out.toString().toCharArray();
    }

    public byte[] decode(char[] text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(text.length * 3 / 4);
        String[] lines = new String(text).split("\r?\n");
        for (int l = 0; l < lines.length; l++) {
            String line = lines[l];
            if (line.length() == 0 || line.startsWith("begin ") || line.equals("end")) {
                continue;
            }
            int length = (line.charAt(0) - 32) & 63;
            for (int i = 1, done = 0; done < length && i + 3 < line.length() + 3; i += 4) {
                int c0 = at(line, i), c1 = at(line, i + 1), c2 = at(line, i + 2), c3 = at(line, i + 3);
                int[] bytes = {(c0 << 2) | (c1 >> 4), ((c1 << 4) | (c2 >> 2)) & 0xff, ((c2 << 6) | c3) & 0xff};
                for (int k = 0; k < 3 && done < length; k++, done++) {
                    out.write(bytes[k]);
                }
            }
        }
        return out.toByteArray();
    }

    private static char toChar(int value) {
        return value == 0 ? '`' : (char) (value + 32);
    }

    private static int at(String line, int index) {
        return index < line.length() ? (line.charAt(index) - 32) & 63 : 0;
    }
}
