package com.elrorio.inet.mft.transport.web.storage.webdav.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Decodes the percent escapes of a path as UTF-8 ("+" stays a plus sign).
 */
public class URLDecoder {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public String decode(String path) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(path.length());
        int i = 0;
        while (i < path.length()) {
            if (path.charAt(i) == '%' && i + 2 < path.length() && isHex(path.charAt(i + 1)) && isHex(path.charAt(i + 2))) {
                bytes.write(Integer.parseInt(path.substring(i + 1, i + 3), 16));
                i += 3;
            } else {
                int next = path.indexOf('%', i + 1);
                byte[] plain = path.substring(i, next == -1 ? path.length() : next).getBytes(UTF8);
                bytes.write(plain, 0, plain.length);
                i = next == -1 ? path.length() : next;
            }
        }
        return new String(bytes.toByteArray(), UTF8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) != -1;
    }
}
