/*
 * Base for the file permission requests, holding the account and file that every subclass exposes;
 * both are checked for null and fixed at construction.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionRequest;

public abstract class FileRequest extends PermissionRequest {
	
	private final Account account;
	private final VirtualFile file;
    /**
     * Counts constructed requests, but only while AbstractEvent.toggled is true; the one static
     * counter is shared by all subclasses.
     */
    public static int instanceCount;
	
    protected FileRequest(EventContext context, Account account, VirtualFile file) {
    	super(context);
    	Assert.notNull(account);
    	this.account = account;
    	Assert.notNull(file);
    	this.file = file;

        if (AbstractEvent.toggled) {
            instanceCount++;
        }
    }
    
	public Account getAccount() {
		return account;
	}
	
	public VirtualFile getFile() {
		return file;
	}
}
