/*
 * Builds the settings-tree node for a client configuration, with a single tabbed editing panel.
 * The constructor creates a ClientConfigPanel on the context held by AlgorithmsPanelBase, adds it
 * as the only tab, and then loads the given ClientConfig into it. getClient later reads the
 * configuration back from that same panel. The label, description and icon come from static
 * constants that are built once, when the class is loaded.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.ClientConfig;
import com.elrorio.inet.mft.management.client.gui.AlgorithmsPanelBase;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class ClientConfigTreeItem extends AlgorithmsPanelBase implements TreeItem {

    /**
     * Index 0 is the resource key behind toString and the tree label; index 1 is the key behind
     * getDescription.
     */
    private static final String[] resourceKeys = new String[]{decode(toChars("")), decode(toChars(""))};
    private static final Icon icon = new ImageIcon(ClientConfigTreeItem.class.getResource(decode(toChars(""))), "");

    private final ClientConfigPanel clientPanel;

    public ClientConfigTreeItem(EventContext context, ClientConfig clientConfig) {    	    	
    	super(context);
    	// The panel is given this.context, the field set by the superclass constructor, so
    	// super(context) must run first.
    	clientPanel = new ClientConfigPanel(this.context);
        addPanelTab();
        clientPanel.setConfiguration(clientConfig);
    }


    public ClientConfig getClient() {
        return clientPanel.getConfiguration();
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getDescription() {
        // A new StringResource is built on every call rather than caching the resolved text.
        return new StringResource(context, resourceKeys[1]).toString();
    }

    public String toString() {
        return new StringResource(context, resourceKeys[0]).toString();
    }

    private void addPanelTab() {
        // The tab title is the panel's own toString, not this node's label.
        tabbedPane.addTab(clientPanel.toString(), clientPanel);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is changed here, XORed with 0x30, the same value decode uses
        // where i % 5 is 4. Longer input passes through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x30;
        }
        return chars;
    }

    // Reverses the XOR scrambling applied to string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters: position 7, for example, takes the key for 7
            // % 5 = 2.
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern() returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }

}
