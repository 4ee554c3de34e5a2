/*
 * On each focus gain, points the owning dialog's property action at the component that lost focus.
 * AWT reports that component as null when focus comes from outside the application.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class OwnerFocusListener extends FocusAdapter {

    final ActionEditorDialog owner;

    OwnerFocusListener(ActionEditorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent event) {
        Component opposite = event.getOppositeComponent();
        ActionEditorDialog.getPropertyAction(owner).setTarget(opposite);
    }
}
