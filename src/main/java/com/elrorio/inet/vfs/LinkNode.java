/*
 * Link permission request with no extra data: fire() runs iterateHandlers, then assertNotDenied,
 * and returns itself, while accept casts each handler to LinkEventHandler and calls handleLink.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

public class LinkNode extends FileRequest {

	public LinkNode(EventContext context, Account account, VirtualFile file) {
		super(context, account, file);
	}

    public LinkNode fire() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

	protected void accept(EventHandler handler) {
		((LinkEventHandler)handler).handleLink(this);
	}
}
