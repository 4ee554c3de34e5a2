/*
 * Decides whether a found file may appear in search results for one session and account. A file
 * passes only if it is not secured or the request came over a secure connection, and, when it is a
 * directory, only if a ReadyEvent fired for it raises no PermissionException.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ReadyEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.functor.UnaryPredicate;

public class SearchMessageHandler$PermissionVerifier extends UnaryPredicate<VirtualFile> {
    private final ClientSessionContext session;
    private final Account account;
    private final boolean requestSecured;

    public SearchMessageHandler$PermissionVerifier(ClientSessionContext session, Account account, boolean requestSecured) {
	Assert.notNull(session);
	this.session = session;
	Assert.notNull(account);
	this.account = account;
	this.requestSecured = requestSecured;
    }

    @Override
    public boolean evaluate(VirtualFile file) {
	return isAccessAllowed(file) && isListOperationAllowed(file);
    }

    private boolean isAccessAllowed(VirtualFile file) {
	return !file.isSecured() || requestSecured;
    }

    private boolean isListOperationAllowed(VirtualFile file) {
	if (!file.isDirectory()) {
	    return true;
	} else {
	    boolean allowed;
	    try {
		ReadyEvent event = new ReadyEvent(session, account, file);
		// A PermissionException from the event means listing is denied; other exceptions are not
		// caught and reach the caller.
		event.fire();
		allowed = true;
	    } catch (PermissionException pe) {
		allowed = false;
	    }
	    return allowed;
	}
    }
}
