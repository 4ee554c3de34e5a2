/*
 * Follows one upload into a VirtualFile as transfer callbacks arrive, keeping an
 * UploadProgressToken current and firing file events for the session and account. Each chunk fires
 * a ChunkEvent, records the byte count, then fires an OffsetEvent; a PermissionException from it
 * becomes an unchecked SecurityException thrown back into the transfer. Completion marks the token
 * complete and keeps the error, and a failed upload fires a DeleteEvent for the file.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ftp.TransferMode;
import com.elrorio.inet.ftp.TransferEvent;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ChunkEvent;
import com.elrorio.inet.vfs.DeleteEvent;
import com.elrorio.inet.vfs.OffsetEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

public class UploadListener implements TransferEvent {
    private final ClientSessionContext session;
    private final Account account;
    private final VirtualFile file;
    private UploadProgressToken token;
    private Throwable error;

    public UploadListener(ClientSessionContext session, Account account, VirtualFile file, UploadProgressToken token)
	    throws IOException {
	Assert.notNull(session);
	this.session = session;
	Assert.notNull(account);
	this.account = account;
	Assert.notNull(file);
	this.file = file;
	Assert.notNull(token);
	this.token = token;
    }

    public long getTotalBytes() {
	// Reports the token's bytes read, not the bytes-copied value that the callbacks set.
	return token.getBytesRead();
    }

    public Throwable getError() {
	return error;
    }

    public boolean isSuccess() {
	// Also true before transferCompleted runs, since error starts null.
	return error == null;
    }

    public void dataTransferred(TransferMode sender, long offset, long bytes) {
	new ChunkEvent(session, account, file, offset, true).fire();
	token.setBytesCopied(bytes);
	checkWriteOperationPermission();
    }

    public void transferCompleted(TransferMode source, long totalBytes, Throwable error) {
	token.setBytesCopied(totalBytes);
	token.setComplete();
	this.error = error;
	if (error != null) {
	    new DeleteEvent(session, account, file).fire();
	}
    }

    private void checkWriteOperationPermission() {
	try {
	    new OffsetEvent(session, account, file, token.getBytesRead()).fire();
	} catch (PermissionException e) {
	    throw new SecurityException(e.getMessage());
	}
    }
}
