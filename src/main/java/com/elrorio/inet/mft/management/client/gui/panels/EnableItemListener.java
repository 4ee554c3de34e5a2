/*
 * Listens to item events and, only when an item becomes selected, asks the owning CertificatePanel
 * to update its selection through the static helper; deselection events are ignored.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.util.Assert;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class EnableItemListener implements ItemListener {

    private final CertificatePanel owner;

    public EnableItemListener(CertificatePanel owner) {
        Assert.notNull(owner);

        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent e) {
        boolean informed = e.getStateChange() == ItemEvent.SELECTED;

        if (informed) {
            CertificatePanel.updateSelection(owner);
        }
    }
        
}
