/*
 * Labelled Swing action that, when fired, cancels its owning expression dialog through the static
 * invokeCancel accessor.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ProfileAction extends AbstractAction {
    final ExpressionDialog owner;

    /**
     * creates new ProfileAction
     */
    ProfileAction(final ExpressionDialog owner, final String name) {
        // The name becomes the action's display name through AbstractAction(String).
        super(name);
        this.owner = owner;
    }

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent e) {
        ExpressionDialog.invokeCancel(owner);
    }
}
