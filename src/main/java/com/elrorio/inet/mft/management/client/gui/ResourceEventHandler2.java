/*
 * Event binder that answers events for SFTP resources. For an SFTP descriptor, update events get
 * an editor panel and template events get a filter. Other descriptor types leave the result unset.
 * Item-list events always receive a fresh SFTP panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourceEventHandler2 extends AbstractEventBinder {

	public ResourceEventHandler2(EventContext context) {
		super(context);
	}

	public void onUpdate(ResourceEvent2 event) {
		ResourceDescriptor descriptor = event.getResourceDescriptor();
		// A non-SFTP descriptor is left alone so the event keeps whatever result it already has.
		if(!(descriptor instanceof SftpResourceDescriptor)) {
			return;
		}
		event.setResult(new SftpResourceDescriptorPanel(
				context, getAliases(), (SftpResourceDescriptor) descriptor));
	}

	public void onTemplateEvent(ResourceEvent event) {
		ResourceDescriptor descriptor = event.getDescriptor();
		if(!(descriptor instanceof SftpResourceDescriptor)) {
			return;
		}
		event.setResult(new SftpResourceFilter((SftpResourceDescriptor) descriptor));
	}

	public void handleResult(ItemListEvent event) {
		// Adds a new panel every time, whatever the event contains.
		event.addItem(new SftpResourceDescriptorPanel(context, getAliases(), true));
	}
}
