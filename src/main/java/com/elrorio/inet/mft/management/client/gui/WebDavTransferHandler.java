/*
 * Event binder that answers resource events for WebDAV. It builds a WebDavResourcePanel for
 * editing and a WebDavResourceInfo for display, and it offers a new panel in item lists.
 * Descriptors of other types are left unanswered for other binders.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public class WebDavTransferHandler extends AbstractEventBinder {

    public WebDavTransferHandler(EventContext context) {
        super(context);
    }

    public void onUpdate(ResourceEvent2 e) {
        ResourceDescriptor descriptor = e.getResourceDescriptor();
        if (descriptor instanceof WebDavResourceDescriptor) {
            WebDavResourcePanel resource = new WebDavResourcePanel(context, (WebDavResourceDescriptor)descriptor);
            e.setResult(resource);
        }
    }

    public void onTemplateEvent(ResourceEvent e) {
        ResourceDescriptor descriptor = e.getDescriptor();
        if (descriptor instanceof WebDavResourceDescriptor) {
            WebDavResourceInfo resourceInfo = new WebDavResourceInfo((WebDavResourceDescriptor)descriptor);
            e.setResult(resourceInfo);
        }
    }

    public void handleResult(ItemListEvent e) {
        // Unlike the two handlers above, this adds an item on every ItemListEvent, whatever the
        // descriptor type.
        e.addItem(new WebDavResourcePanel(context, true));
    }
}
