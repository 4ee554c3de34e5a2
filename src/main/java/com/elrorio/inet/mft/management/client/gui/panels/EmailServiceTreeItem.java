/*
 * Builds the settings-tree node for the email service, which edits two things in separate tabs.
 * One tab is an EmailServiceConfigPanel built from the given configuration. The other is a
 * VariableSelectionPanel over the given Properties, limited to Variables.EMAIL_VARIABLES. Each
 * getter reads its value back from the panel that owns it, so callers get the edited state rather
 * than the constructor arguments. Validation covers only the service panel.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.AlgorithmsPanelBase;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class EmailServiceTreeItem extends AlgorithmsPanelBase implements TreeItem {

    /**
     * Unlike ClientConfigTreeItem, index 0 here feeds getDescription and index 1 feeds toString.
     */
    private static final String[] resourceKeys = new String[]{decode(toChars("")), decode(toChars(""))};
    /**
     * The icon resource is looked up relative to ClientConfigTreeItem's class, not this one.
     */
    private static final Icon icon = new ImageIcon(ClientConfigTreeItem.class.getResource(decode(toChars(""))), "");

    private final EmailServiceConfigPanel serviceConfigPanel;
    private final VariableSelectionPanel propertiesPanel;

    /**
     * Declared to throw Throwable, so every caller must catch or declare it.
     */
    public EmailServiceTreeItem(EventContext context, EmailServiceConfiguration serviceConfiguration, Properties props) throws Throwable {
    	super(context);
        serviceConfigPanel = new EmailServiceConfigPanel(this.context, serviceConfiguration);
        propertiesPanel = new VariableSelectionPanel(this.context, props, Variables.EMAIL_VARIABLES);
        addPanelTabs();
    }

    public EmailServiceConfiguration getServiceConfiguration() {
        return serviceConfigPanel.getConfiguration();
    }

    public Properties getProperties() {
        // Returns whatever the variable panel currently holds, which may differ from the
        // Properties passed to the constructor.
        return propertiesPanel.getProperties();
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getDescription() {
        return new StringResource(context, EmailServiceTreeItem.resourceKeys[0]).toString();
    }

    public boolean isCorrect() {
        // Only the service panel's fields are verified; the properties tab never makes the node
        // invalid.
        return serviceConfigPanel.verifyFields();
    }

    public String toString() {
        return new StringResource(context, EmailServiceTreeItem.resourceKeys[1]).toString();
    }

    private void addPanelTabs() {
        // Tabs appear in insertion order: the service settings first, then the variables.
        tabbedPane.addTab(serviceConfigPanel.toString(), serviceConfigPanel);
        tabbedPane.addTab(propertiesPanel.toString(), propertiesPanel);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with 0x33, which matches decode's key for positions
            // where i % 5 is 4.
            chars[0] ^= 0x33;
        }
        return chars;
    }

    // Reverses the XOR scrambling applied to string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Position i takes the key chosen by i % 5, so the five keys cycle along the string.
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Each char is rewritten in place in the array from toChars, which is a fresh copy, so the
        // constant strings are not touched.
        return new String(chars).intern();
    }

}
