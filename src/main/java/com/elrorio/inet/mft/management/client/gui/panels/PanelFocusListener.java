package com.elrorio.inet.mft.management.client.gui.panels;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/** Tells the {@link VariableSelectionPanel} which component had the focus before its select button. */
class PanelFocusListener extends FocusAdapter {
    final VariableSelectionPanel owner;

    PanelFocusListener(VariableSelectionPanel owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent event) {
        VariableSelectionPanel.processFocusChange(owner, event);
    }
}
