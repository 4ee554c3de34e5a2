/*
 * List cell renderer for TaggedProperties entries. It keeps the default look from
 * DefaultListCellRenderer but replaces the text and removes the icon. The text is a localized
 * placeholder for an entry whose tag is empty, otherwise its display name, or its tag when the
 * display name is empty. Other values are rendered exactly as the superclass renders them.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class TaggedPropertiesListCellRenderer extends DefaultListCellRenderer {

    /**
     * Resolved once per renderer through StringResource, so the placeholder follows the context's
     * localization.
     */
    private final String emptyTagLabel;

    private static final String emptyTagText = decodeString(stringToChars(""));

    public TaggedPropertiesListCellRenderer(EventContext eventContext) {
        this.emptyTagLabel = new StringResource(eventContext, emptyTagText).toString();
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The superclass call sets colors, font and default text first; the overrides below then
        // change only text and icon on the same component, which is this renderer.
        Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Non-TaggedProperties values, including null, keep the superclass rendering.
        if (value instanceof TaggedProperties) {
            setText(getDisplayText((TaggedProperties) value));
            setIcon(null);
        }
        return component;
    }

    private String getDisplayText(TaggedProperties taggedProperties) {
        // The choice is made in this order. An empty tag shows the placeholder. A non-empty
        // display name comes next, then the tag itself. For example, tag "a" with display name ""
        // shows "a". A null display name would throw here, so getDisplayName must not return null.
        return isEmptyTag(taggedProperties) ? emptyTagLabel : (taggedProperties.getDisplayName().length() != 0 ? taggedProperties.getDisplayName() : taggedProperties.getTag());
    }

    private boolean isEmptyTag(TaggedProperties taggedProperties) {
        // A literal-first equals returns false for a null tag instead of throwing.
        return "".equals(taggedProperties.getTag());
    }

    /**
     * Only a one-character input is XORed with 98, the decoder's fifth-slot key.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 98;
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to string constants.
    private static String decodeString(char[] chars) {
        // Keys cycle 96, 91, 2, 34, 98 by index mod 5; for example, index 2 uses 2. The result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 96;
                    break;
                }
                case 1: {
                    key = 91;
                    break;
                }
                case 2: {
                    key = 2;
                    break;
                }
                case 3: {
                    key = 34;
                    break;
                }
                default: {
                    key = 98;
                }
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
