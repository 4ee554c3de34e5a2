/*
 * Dialog that lets the user pick one of the given locales, showing a LocalePanel as its content at
 * a fixed 350 by 240 size. After the dialog closes, getSelectedLocale returns the panel's choice.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.util.Locale;

public final class LocaleSelectionDialog extends StandardDialog {
    /**
     * A resource key, resolved through StringResource in the constructor to give the title text.
     */
    private static final String title = decodeString(toXorChars(""));
    private static final Dimension dialogSize = new Dimension(350, 240);
    private final LocalePanel localePanel;

    public LocaleSelectionDialog(EventContext context, Locale[] supportedLocales) {
        super(null, new StringResource(context, title).toString(), new LocalePanel(context, supportedLocales), context);
        // The cast holds because the superclass was handed a LocalePanel as its content; keeping
        // the field typed avoids casting on each query.
        this.localePanel = (LocalePanel)this.getContent();
        this.setSize(dialogSize);
    }

    public Locale getSelectedLocale() {
        return this.localePanel.getSelectedLocale();
    }

    // Decodes the obfuscated string constants
    private static char[] toXorChars(String str) {
        // A one-character input gets an extra XOR before decodeString.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 69);
        }

        return chars;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5, in place, and returns the
     * interned string.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;

        for (int i = 0; length > i; ++i) {
            char current = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 69;
            }

            chars[i] = (char)(current ^ key);
        }

        return (new String(chars)).intern();
    }
}
