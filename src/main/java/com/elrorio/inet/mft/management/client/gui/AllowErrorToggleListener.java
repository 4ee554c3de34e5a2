/*
 * Reacts to selection changes in the owning trigger editor's event class combo. When the selected
 * item is the TriggerErrorEvent class, the allow-error checkbox is disabled and cleared; otherwise
 * it is enabled and keeps its current state.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.TriggerErrorEvent;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * <code>AllowErrorToggleListener</code> handles changes of the selected event
 * class, disabling and clearing the dependent checkbox for
 * <code>TriggerErrorEvent</code>.
 */
class AllowErrorToggleListener
    implements ItemListener {

    final TriggerEditorPanel owner;

    //**********************************************************************
    // Events Handling
    //**********************************************************************

    public void itemStateChanged(ItemEvent e) {
        // getSelectedItem is dereferenced directly, so a combo with no selected item makes the
        // equals call throw NullPointerException.
        boolean enable = !TriggerEditorPanel.getEventClassCombo(owner).
            getSelectedItem().equals(TriggerErrorEvent.class);
        TriggerEditorPanel.getAllowErrorCheckBox(owner).setEnabled(enable);
        boolean selected = TriggerEditorPanel.getAllowErrorCheckBox(owner).
            isSelected();
        // selected && enable clears the tick only when disabling; re-enabling does not restore a
        // tick cleared earlier.
        TriggerEditorPanel.getAllowErrorCheckBox(owner).setSelected(selected
            && enable);
    }

    private AllowErrorToggleListener(TriggerEditorPanel aThis) {
        super();
        this.owner = aThis;
    }

    /**
     * The marker argument only selects this constructor and is otherwise ignored.
     */
    AllowErrorToggleListener(TriggerEditorPanel panel, EmptyGuiMarker marker) {
        this(panel);
    }
}
