/*
 * A button that runs an InsertValueAction built from the given context and labels, and registers a
 * TargetFocusListener on itself.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;

import javax.swing.JButton;

public class ContextButton extends JButton {

    public ContextButton(EventContext context, String[] labels){
        super(new InsertValueAction(context, labels));
        addFocusListener(new TargetFocusListener(this));
    }



}
