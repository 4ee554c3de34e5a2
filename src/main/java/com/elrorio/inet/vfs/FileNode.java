/*
 * File permission request with no extra data: fire() runs iterateHandlers, then assertNotDenied,
 * and returns itself for chaining, while accept casts each handler to FileEventHandler and calls
 * handleFile.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

public class FileNode extends FileRequest {

	public FileNode(EventContext context, Account account, VirtualFile file) {
		super(context, account, file);
	}

    public FileNode fire() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

	protected void accept(EventHandler handler) {
		((FileEventHandler)handler).handleFile(this);
	}
}
