/*
 * Shows a standard dialog with no owner window that holds a CredentialsPanel2, and exposes its two
 * entries: getFirstText returns the panel's username and getSecondText returns its password. The
 * title is looked up through StringResource from a static key.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

class TextPairDialog extends StandardDialog {

    private static final String titleKey =
        decode(toChars(""));

    public TextPairDialog(EventContext context) {
        super(
            null,
            new StringResource(context, titleKey).toString(),
            new CredentialsPanel2(context),
            context
        );
    }

    /**
     * The cast relies on content being the CredentialsPanel2 passed to super in the constructor.
     */
    public String getFirstText() {
        return ((CredentialsPanel2) content).getUsername();
    }

    public String getSecondText() {
        return ((CredentialsPanel2) content).getPassword();
    }

    /**
     * Only a one-character input gets an extra XOR here; longer inputs are returned unchanged.
     */
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x11;
        }
        return chars;
    }

    // Restores an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key is picked by index modulo 5, so the keys repeat every five characters. The
            // result is interned.
            switch (index % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
