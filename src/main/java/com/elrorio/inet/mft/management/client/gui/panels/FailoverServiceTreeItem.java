/*
 * Builds the settings-tree node for the failover service, backed by one FailoverPanel tab. The
 * constructor hands the given configuration straight to the panel. getServiceConfiguration and
 * isCorrect both ask that panel, so the panel is the only holder of the edited state. The label
 * and description are resolved from two resource keys on each call, and the icon is a shared
 * static loaded with the class.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.AlgorithmsPanelBase;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class FailoverServiceTreeItem extends AlgorithmsPanelBase implements TreeItem {

    private static final String[] resourceKeys = new String[]{decode(toChars("")), decode(toChars(""))};
    /**
     * The icon path is resolved relative to ClientConfigTreeItem's class.
     */
    private static final Icon icon = new ImageIcon(ClientConfigTreeItem.class.getResource(decode(toChars(""))), "");

    private final FailoverPanel failoverPanel;

    /**
     * Declared to throw Throwable, so construction must be wrapped by the caller.
     */
    public FailoverServiceTreeItem(EventContext context, FailoverServiceConfiguration failoverConfiguration) throws Throwable {
        super(context);
        failoverPanel = new FailoverPanel(this.context, failoverConfiguration);
        addPanelTab();
    }

    public FailoverServiceConfiguration getServiceConfiguration() {
        return failoverPanel.getConfiguration();
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getDescription() {
        // Description uses index 1; toString below uses index 0.
        return new StringResource(context, FailoverServiceTreeItem.resourceKeys[1]).toString();
    }

    public boolean isCorrect() {
        // Validity depends only on FailoverPanel.verifySubstitution.
        return failoverPanel.verifySubstitution();
    }

    public String toString() {
        return new StringResource(context, FailoverServiceTreeItem.resourceKeys[0]).toString();
    }

    private void addPanelTab() {
        // The single tab takes its title from the panel's toString.
        tabbedPane.addTab(failoverPanel.toString(), failoverPanel);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with 0x5e, the same value decode uses at positions
            // where i % 5 is 1 or 4.
            chars[0] ^= 0x5e;
        }
        return chars;
    }

    // Reverses the XOR scrambling applied to string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Positions 2 and 3 share one key, as do positions 1 and 4, so only three distinct
            // keys appear in each cycle of five.
            switch (i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
