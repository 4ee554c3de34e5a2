/*
 * Builds the settings-tree node for editing a plain list of strings, with one StringListPanel tab.
 * The constructor passes the initial values to the panel. getValues returns the panel's current
 * list, so edits are seen only through this node's getter. The label and description are looked up
 * from resource keys each time they are requested.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.AlgorithmsPanelBase;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class ListSettingsTreeItem extends AlgorithmsPanelBase implements TreeItem {

    private static final String[] resourceKeys = new String[]{decode(toChars("")), decode(toChars(""))};
    /**
     * The icon is loaded once for the class, resolved relative to ClientConfigTreeItem's class.
     */
    private static final Icon icon = new ImageIcon(ClientConfigTreeItem.class.getResource(decode(toChars(""))), "");

    private final StringListPanel listPanel;

    public ListSettingsTreeItem(EventContext context, String[] values) {
        super(context);
        // The list panel owns the string array from here on; this node keeps no copy of its own.
        listPanel = new StringListPanel(this.context, values);
        addPanelTab();
    }

    public String[] getValues() {
        // Returns the table model's current items, reflecting any additions, removals, edits or
        // reordering made in the panel.
        return listPanel.getValues();
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getDescription() {
        return new StringResource(context, ListSettingsTreeItem.resourceKeys[1]).toString();
    }

    public String toString() {
        // Label key is index 0; description key is index 1.
        return new StringResource(context, ListSettingsTreeItem.resourceKeys[0]).toString();
    }

    private void addPanelTab() {
        tabbedPane.addTab(listPanel.toString(), listPanel);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with 0xd, the same as decode's key where i % 5 is 4.
            chars[0] ^= 0xd;
        }
        return chars;
    }

    // Reverses the XOR scrambling applied to string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The five keys repeat along the string by position modulo 5.
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
