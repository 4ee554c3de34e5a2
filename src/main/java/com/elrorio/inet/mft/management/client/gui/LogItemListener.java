/*
 * Resets the operators of the ConditionEditorPanel reached through owner.owner whenever the
 * watched item changes state, whether it was selected or deselected.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class LogItemListener implements ItemListener {

    final ObjectPropertyPanel owner;

    LogItemListener(ObjectPropertyPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent e) {
       ConditionEditorPanel.resetOperators(owner.owner);
    }
}
