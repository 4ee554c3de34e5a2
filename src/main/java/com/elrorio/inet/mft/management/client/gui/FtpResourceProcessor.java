/*
 * An event binder that answers resource events only for FTP resource descriptors. An update event
 * gets an FtpResourceEditPanel for the descriptor and a template event gets an FtpRequestTask,
 * while other descriptor types are left without a result from this binder. handleResult adds a new
 * FTP edit panel to every item list event it receives.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public class FtpResourceProcessor extends AbstractEventBinder {

    public FtpResourceProcessor(EventContext context) {
        super(context);
    }

    public void onUpdate(ResourceEvent2 event) {
        ResourceDescriptor descriptor = event.getResourceDescriptor();
        if (descriptor instanceof FtpResourceDescriptor) {
            FtpResourceDescriptor queueResourceDescriptor = (FtpResourceDescriptor) descriptor;
            FtpResourceEditPanel panel = new FtpResourceEditPanel(context, getAliases(), queueResourceDescriptor);
            event.setResult(panel);
        }
    }

    public void onTemplateEvent(ResourceEvent event) {
        ResourceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof FtpResourceDescriptor) {
            FtpResourceDescriptor templateDescriptor = (FtpResourceDescriptor) descriptor;
            event.setResult(new FtpRequestTask(templateDescriptor));
        }
    }

    public void handleResult(ItemListEvent event) {
        event.addItem(new FtpResourceEditPanel(context, getAliases(), true));
    }
}
