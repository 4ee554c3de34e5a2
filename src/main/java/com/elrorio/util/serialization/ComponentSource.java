/*
 * Adapts a fixed pair of streams to DataSource, where either stream may be null to make that
 * direction unavailable. The allowed checks report whether the matching stream is present. The
 * getters return the same stream object on every call, or throw IOException when it is absent.
 */
package com.elrorio.util.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ComponentSource implements DataSource {
    private static final String[] messages = new String[]{
            decodeToString(toXorChars("")),
            decodeToString(toXorChars("")),
            decodeToString(toXorChars(""))
    };

    private final InputStream   in;
    private final OutputStream  out;

    /**
     * Null for in or out is accepted here and surfaces only later, through the allowed checks and
     * the getters.
     */
    public ComponentSource(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    public boolean writeAllowed() {
        return out != null;
    }

    public boolean readAllowed() {
        return in != null;
    }

    /**
     * Returns the stored stream itself, not a new one, so a caller that closes it affects every
     * later caller.
     */
    public InputStream getInputStream() throws IOException {
        if (in == null) {
            throw new IOException(messages[0]);
        }
        return in;
    }

    public OutputStream getOutputStream() throws IOException {
        if (out == null) {
            throw new IOException(messages[0]);
        }
        return out;
    }

    @Override
    public String toString() {
        return messages[2] + in + messages[1] + out + '}';
    }

    // Decoding of the obfuscated string constants
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3e;
        }
        return chars;
    }

    private static String decodeToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
