/*
 * A Swing action that passes each activation to onOKAction of the dialog given at construction.
 * The name becomes the action's display name.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OkButtonAction extends AbstractAction {

    final ExpressionDialog dialog;

    OkButtonAction(ExpressionDialog obj, String name) {
        super(name);
        dialog = obj;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onOKAction();
    }
}
