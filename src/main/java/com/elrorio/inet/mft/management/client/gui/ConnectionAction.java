package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

/** Sends the description edited in a {@link DomainPanel} to the server and keeps it there. */
final class ConnectionAction extends ContextAction {

    private final DomainPanel panel;

    public ConnectionAction(EventContext context, DomainPanel panel) {
        super(context, "", "");
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            new ConnectionTestTask(context, panel.getName(), panel.getDescription()).runTask();
            panel.applyDescription();
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }
}
