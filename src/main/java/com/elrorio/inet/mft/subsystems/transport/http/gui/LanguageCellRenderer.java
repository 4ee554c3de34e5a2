/*
 * Renders language entries in a Swing list. TaggedProperties values are shown by a readable name
 * with no icon, and any other value is left as the default renderer draws it. A fixed label, built
 * once by the decoding helpers, is shown for the entry treated as default.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.util.TaggedProperties;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class LanguageCellRenderer extends DefaultListCellRenderer {
    /**
     * The static field is initialized when the class loads, before any instance exists, so it is
     * already set here despite appearing later in the source.
     */
    private final String defaultLocale = defaultLocaleName;

    private static final String defaultLocaleName = decodeString(toMaskedChars(""));

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // DefaultListCellRenderer returns itself, so the setText and setIcon calls below change
        // the component being returned.
        Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof TaggedProperties) {
            TaggedProperties properties = (TaggedProperties) value;
            setText(getName(properties));
			setIcon(null);
        }
        return component;
    }

    private String getName(TaggedProperties properties) {
        // The default label wins first, then the display name; an empty display name falls back to
        // the tag, so tag "fr" with no display name shows "fr".
        return isDefault(properties)
               ? defaultLocale
               : (properties.getDisplayName().length() == 0
                  ? properties.getTag() : properties.getDisplayName());
    }

    private boolean isDefault(TaggedProperties properties) {
        // Calling equals on the literal means a null tag counts as not default rather than
        // throwing.
        return "".equals(properties.getTag());
    }

    // Masks a single-character string before decoding
    private static char[] toMaskedChars(String maskedString) {
        // Only a one-character input is changed; empty or longer input passes through untouched.
        char[] chars = maskedString.toCharArray();
        if(chars.length == 1)
            chars[0] ^= '\u0057';
        return chars;
    }

    // Decodes an XOR-masked string using a five-value key
    private static String decodeString(char maskedChars[]) {
        char chars[] = maskedChars;
        int i = ((int) (chars.length));
        for (int j = 0; j < i; j++) {
            char c = chars[j];
            int k = 0;
            switch (j % 5) {
            case 0:
                k = 94;
                break;

            case 1:
                k = 79;
                break;

            case 2:
                k = 3;
                break;

            case 3:
                k = 27;
                break;

            default:
                k = 87;
                break;
            }
            c ^= k;
            chars[j] = c;
        }

        // The result is interned, so equal decoded strings share a single instance.
        return (new String(chars)).intern();
    }
}
