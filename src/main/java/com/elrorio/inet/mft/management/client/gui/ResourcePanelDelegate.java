/*
 * Wraps a ResourceSelector panel in a ContextPanel2 with a header, and forwards all four
 * ResourceSelector calls and toString to the wrapped body. The delegate must also be a JPanel,
 * because the constructor casts it to one, and each method casts body back to ResourceSelector.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

import javax.swing.JPanel;

public class ResourcePanelDelegate extends ContextPanel2 implements ResourceSelector {

    public ResourcePanelDelegate(EventContext context, String headerTitle, String headerText, ResourceSelector delegate) {
        super(context, (JPanel) delegate);
        // Adds a title and a text line to the header above the wrapped panel.
        header.addContentLabel(headerTitle, headerText);
    }

    public boolean accepts(ResourceDescriptor resourceDescriptor) {
        ResourceSelector delegate = (ResourceSelector) body;
        return delegate.accepts(resourceDescriptor);
    }

    public ResourceDescriptor getDescriptor() {
        ResourceSelector delegate = (ResourceSelector) body;
        return delegate.getDescriptor();
    }

    public void setDescriptor(ResourceDescriptor resourceDescriptor) {
        ResourceSelector delegate = (ResourceSelector) body;
        delegate.setDescriptor(resourceDescriptor);
    }

    public boolean isCorrect() {
        ResourceSelector delegate = (ResourceSelector) body;
        return delegate.isCorrect();
    }

    public String toString() {
        return body.toString();
    }

}
