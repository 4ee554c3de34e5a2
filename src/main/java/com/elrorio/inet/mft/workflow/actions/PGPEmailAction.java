/*
 * Splits a serialized email into a header part and a body part for the PGP actions that work on
 * mail. The message is serialized, turned into text with CHARSET through StringTools.decode, and
 * then cut at the first BODY_SEPARATOR. Both overloads return a two-element array holding the
 * header and then the body.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.EmailMessage;
import com.elrorio.util.StringTools;

public abstract class PGPEmailAction extends PGPAction {

    /**
     * Character set name passed to StringTools.decode when the serialized message is turned into
     * text.
     */
    protected static final String CHARSET = decodeString(xorChars(""));

    protected static final String BODY_SEPARATOR = decodeString(xorChars(""));

    protected String[] splitMessageData(EmailMessage message) throws Exception {
        String messageString = StringTools.decode(message.serialize(), CHARSET);
        return splitMessageData(messageString);
    }

    /**
     * Only the first separator splits the text; any later ones stay inside the body. The header is
     * null when the separator is missing (indexOf gives -1) or sits at position 0, and then the
     * body is the whole string. Example: with the separator found at index 40, the header is
     * characters 0 to 39 and the body starts at 40 plus the separator length.
     */
    protected String[] splitMessageData(String messageString) throws Exception {
        int index = messageString.indexOf(BODY_SEPARATOR);
        String header = index > 0 ? messageString.substring(0, index) : null;
        String body = index > 0 ? messageString.substring(index + BODY_SEPARATOR.length()) : messageString;
        return new String[] { header, body };
    }

    // Applies the single-character key to a one-character obfuscated literal
    private static char[] xorChars(String v) {
        char[] chars = v.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 126;
        }
        return chars;
    }

    // XOR-decodes an obfuscated literal with a repeating five-value key
    private static String decodeString(char[] chars) {
        for(int i = 0, size = chars.length; size > i; i++) {
            char current = chars[i];
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 110;
                    break;
                case 1:
                    mask = 15;
                    break;
                case 2:
                    mask = 70;
                    break;
                case 3:
                    mask = 34;
                    break;
                default:
                    mask = 126;
                    break;
            }
            chars[i] = (char)(current ^ mask);
        }
        return new String(chars).intern();
    }

}
