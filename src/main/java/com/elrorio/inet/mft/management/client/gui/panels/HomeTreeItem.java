/*
 * Builds the root "home" node of the settings tree. Title handling is left to BaseTreeItem, which
 * receives a fixed title key. This class only adds the icon and maps getText to toString.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.BaseTreeItem;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class HomeTreeItem extends BaseTreeItem implements TreeItem {

    /**
     * Unlike most nodes here, the icon is resolved relative to HomeTreeItem's own class.
     */
    private static final Icon icon = new ImageIcon(HomeTreeItem.class.getResource(decode(toChars(""))), "");
    /**
     * Decoded once when the class loads and shared by every instance.
     */
    private static final String titleKey = decode(toChars(""));

    public HomeTreeItem(EventContext context) {
        super(context, titleKey);
    }

    public String getText() {
        // toString is inherited, so the tree label is whatever BaseTreeItem builds from titleKey.
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A single character is XORed with 0x3e, equal to decode's key where i % 5 is 4.
            chars[0] ^= 0x3e;
        }
        return chars;
    }

    // Reverses the XOR scrambling applied to string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key for each character depends only on its position modulo 5.
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 44;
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
