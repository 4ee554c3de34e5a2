/*
 * Builds the settings-tree node for the security service, with two tabs: connection settings and
 * security settings. The ConnectionSettingsPanel is created empty and receives the
 * ManagerConfiguration only after both tabs are added. The SecurityPanel takes its configuration
 * in its constructor. Each getter reads from its own panel, but isCorrect checks only the
 * connection panel.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.AlgorithmsPanelBase;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.Verifiable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class SecurityServiceTreeItem extends AlgorithmsPanelBase implements Verifiable, TreeItem {

    /**
     * Index 0 is the label key used by toString; index 1 is the description key.
     */
    private static final String[] resourceKeys = new String[]{decode(toChars("")), decode(toChars(""))};
    /**
     * The icon is resolved relative to SearchingConfigurationPane's class.
     */
    private static final Icon icon = new ImageIcon(SearchingConfigurationPane.class.getResource(decode(toChars(""))), "");

    private final ConnectionSettingsPanel managerPanel;
    private final SecurityPanel securityPanel;

    public SecurityServiceTreeItem(EventContext context, ManagerConfiguration managerConfiguration, SecurityServiceConfiguration securityConfiguration) {    	    	
    	super(context);
    	managerPanel = new ConnectionSettingsPanel(this.context);
        securityPanel = new SecurityPanel(this.context, securityConfiguration);
        addPanelTabs();
        // The connection settings are loaded into the panel after tabs are in place.
        managerPanel.setConfiguration(managerConfiguration);
    }

    public ManagerConfiguration getManagerConfiguration() {
        return managerPanel.getConfiguration();
    }

    public SecurityServiceConfiguration getSecurityConfiguration() {
        // Returns the security panel's current configuration, not the object passed to the
        // constructor.
        return securityPanel.getConfiguration();
    }

    public boolean isCorrect() {
        // The security tab's contents are not part of this check.
        return managerPanel.isCorrect();
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getDescription() {
        return new StringResource(context, SecurityServiceTreeItem.resourceKeys[1]).toString();
    }

    public String toString() {
        return new StringResource(context, SecurityServiceTreeItem.resourceKeys[0]).toString();
    }

    private void addPanelTabs() {
        // Connection settings form the first tab and security settings the second.
        tabbedPane.addTab(managerPanel.toString(), managerPanel);
        tabbedPane.addTab(securityPanel.toString(), securityPanel);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with 0x31, which is decode's key where i % 5 is 4.
            chars[0] ^= 0x31;
        }
        return chars;
    }

    // Reverses the XOR scrambling applied to string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each position's key is picked by i % 5, so the key sequence restarts every five
            // characters.
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
