/*
 * Frames a ResourceTypePanel inside a ContextPanel2 and adds a header label built from the panel's
 * text and description, then forwards each ResourceSelector call to that inner panel. Each cast of
 * body relies on body being the panel handed to the superclass constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

class DescriptorPanelWrapper extends ContextPanel2 implements ResourceSelector {

    public DescriptorPanelWrapper(EventContext context, boolean showLD) {
        super(context, new ResourceTypePanel(context, showLD));
        header.addContentLabel(body.toString(), ((ResourceTypePanel)body).getDescription());
    }

    public boolean accepts(ResourceDescriptor descriptor) {
        return ((ResourceTypePanel)body).accepts(descriptor);
    }

    public ResourceDescriptor getDescriptor() {
        return ((ResourceTypePanel)body).getDescriptor();
    }

    public void setDescriptor(ResourceDescriptor d) {
        ((ResourceTypePanel)body).setDescriptor(d);
    }

    public boolean isCorrect() {
        return ((ResourceTypePanel)body).isCorrect();
    }

    public String toString() {
        return body.toString();
    }

}
