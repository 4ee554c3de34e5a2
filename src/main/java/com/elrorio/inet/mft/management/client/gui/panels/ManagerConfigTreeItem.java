/*
 * Builds a settings-tree node for one manager connection. Unlike the other nodes, its icon, title
 * and description are supplied by the caller instead of being looked up from resources. One
 * ManagerPanel tab holds the configuration and an optional selection flag, and both are read back
 * through this node.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.AlgorithmsPanelBase;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.Verifiable;

import javax.swing.Icon;

class ManagerConfigTreeItem extends AlgorithmsPanelBase implements Verifiable, TreeItem {

    private final Icon icon;
    private final String title;
    private final String description;
    private final ManagerPanel configPanel;

    public ManagerConfigTreeItem(EventContext context, Icon icon, String title, String description, boolean showOptions, ManagerConfiguration configuration, boolean optionSelected) {
    	super(context);    
    	
    	// Icon, title and description must be non-null; each is checked by Assert.notNull before
    	// its field is set.
    	Assert.notNull(icon);
        this.icon = icon;
        Assert.notNull(title);
        this.title = title;
        Assert.notNull(description);
        this.description = description;
    	configPanel = new ManagerPanel(this.context, showOptions);
		
        // Must come after title is set: addPanelTab uses toString, which returns title, as the tab
        // name.
        addPanelTab();
        configPanel.setConfiguration(configuration);
        // Set after the configuration, so the panel's option state is the last thing applied.
        configPanel.setOptionSelected(optionSelected);
    }

    public ManagerConfiguration getConfiguration() {
        return configPanel.getConfiguration();
    }
    
    public boolean isEnabled() {
		// Reports the panel's option selection; with showOptions false the panel may offer no way
		// to change it.
		return configPanel.isOptionSelected();
	}

    public boolean isCorrect() {
        return configPanel.isCorrect();
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public String toString() {
        return title;
    }

    private void addPanelTab() {
        tabbedPane.addTab(toString(), configPanel);
    }
}
