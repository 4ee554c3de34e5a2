/*
 * Option-name constants for the web transport. Each is built at class load by passing a literal
 * through decodeChars and then decodeString. Because the helpers are static, the field
 * initializers can call them even though the helpers are declared below.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.vfs.VfsConstants;

public class HttpOptions extends VfsConstants {
    public static final String REDIRECTION_URL = decodeString(decodeChars(""));
    public static final String SHOW_LOGIN_INFO = decodeString(decodeChars(""));
    public static final String SHOW_ACCOUNT_LINK = decodeString(decodeChars(""));
    public static final String SHOW_BUTTONS_SHORTCUT = decodeString(decodeChars(""));
    public static final String CONNECTION_TIMEOUT = decodeString(decodeChars(""));
    public static final String SHOW_TRANSFER_TYPE_OPT = decodeString(decodeChars(""));
    public static final String DOCUMENT_VIEWER_ENABLED = decodeString(decodeChars(""));

    public static final String USE_FLASH_UPLOAD_COMPONENT = decodeString(decodeChars(""));
    public static final String UPLOAD_FORMS = decodeString(decodeChars(""));
    public static final String SHOW_SEARCH = decodeString(decodeChars(""));

    /**
     * XORs each char in place with get(i % 5), so the keys repeat every five positions; for
     * example, index 7 uses get(2). The result is interned, so equal constants share one String
     * instance.
     */
    private static String decodeString(char[] chars) {
        String s;
        int charCount = chars.length;
        for (int i = 0; i < charCount; i++) {
            char c = (char) (chars[i] ^ get(i % 5));
            chars[i] = c;
        }
        s = new String(chars).intern();
        return s;
    }

    /**
     * Indices 0 to 4 each map to a fixed key, and any other index falls back to the index-4 key; i
     * % 5 never produces such an index.
     */
    private static int get(int index) {
        switch (index) {
            case 0:
                return 35;
            case 1:
                return 77;
            case 2:
                return 86;
            case 3:
                return 124;
            case 4:
                return 63;
        }
        return 63;
    }

    /**
     * Runs before decodeString, so a one-character input gets two XORs on its only char: this one
     * and the position-0 key.
     */
    private static char[] decodeChars(final String string) {
        char[] chars = string.toCharArray();

        // Strings shorter than two characters get an extra XOR on the first character
        if (chars.length == 1) {
            int index = 0;
            chars[index] = (char) (chars[index] ^ '?');
        }
        return chars;
    }


}
