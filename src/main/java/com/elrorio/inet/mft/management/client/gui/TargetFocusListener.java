/*
 * When the component this listens to gains focus, points the target button's InsertValueAction at
 * the component that just lost focus, so an inserted value goes to the last-used field. That
 * opposite component is null when focus arrives from outside the application, and the cast assumes
 * the button holds an InsertValueAction.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class TargetFocusListener  extends FocusAdapter {

    final ContextButton target;

    TargetFocusListener(ContextButton target) {
        this.target = target;
    }

    public void focusGained(FocusEvent e) {
        ((InsertValueAction)this.target.getAction()).setTarget(e.getOppositeComponent());
    }
}
