package com.elrorio.inet.mft.transport.web.storage.webdav.util;

import java.nio.charset.Charset;
import java.util.BitSet;

/**
 * Percent-encodes the UTF-8 bytes of a path, leaving letters, digits, "-_.!~*'()/" and the
 * characters added as safe.
 */
public class URLEncoder {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final BitSet safeCharacters = new BitSet(128);

    public URLEncoder() {
        for (char c = 'a'; c <= 'z'; c++) {
            addSafeCharacter(c);
            addSafeCharacter(Character.toUpperCase(c));
        }
        for (char c = '0'; c <= '9'; c++) {
            addSafeCharacter(c);
        }
        for (char c : "-_.!~*'()/".toCharArray()) {
            addSafeCharacter(c);
        }
    }

    public void addSafeCharacter(char c) {
        safeCharacters.set(c);
    }

    public String encode(String path) {
        StringBuilder result = new StringBuilder(path.length());
        for (byte b : path.getBytes(UTF8)) {
            int c = b & 0xff;
            if (c < 128 && safeCharacters.get(c)) {
                result.append((char) c);
            } else {
                result.append('%').append(HEX[c >> 4]).append(HEX[c & 0xf]);
            }
        }
        return result.toString();
    }
}
