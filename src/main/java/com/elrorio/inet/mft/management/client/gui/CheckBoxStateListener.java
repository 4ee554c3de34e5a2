package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Notifies the panel when an item becomes selected.<br>
 */
class CheckBoxStateListener implements ItemListener {

    private final WebDavConfigurationPanel panel;

    /**
     * Creates a new instance of <code>CheckBoxStateListener</code> with
     * the given parameter.
     * @param panel the panel.
     */
    public CheckBoxStateListener(WebDavConfigurationPanel panel) {
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            WebDavConfigurationPanel.refreshSelectedLanguage(panel);
        }
    }
}
