/*
 * Resets the values of the condition editor reached through the owning FunctionSelectorPanel each
 * time a combo box item is selected or deselected.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ComboSelectionListener implements ItemListener {

    final FunctionSelectorPanel owner;

    ComboSelectionListener(FunctionSelectorPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent e) {
        ConditionEditorPanel.resetValues(owner.owner);
    }
}
