/*
 * Tracks one file download for a session and account. Each progress callback fires a seek event,
 * then a content-node event; a PermissionException from the content-node event is rethrown as
 * SecurityException to whoever called dataTransferred. transferCompleted records the final byte
 * count and error, which callers read through the getters once the transfer ends.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ftp.TransferMode;
import com.elrorio.inet.ftp.TransferEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ContentNode;
import com.elrorio.inet.vfs.SeekEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;

public class DownloadListener implements TransferEvent {
    private final ClientSessionContext session;
    private final Account account;
    private final VirtualFile file;
    private long totalBytes;
    private Throwable error;

    public DownloadListener(ClientSessionContext session, Account account, VirtualFile file) {
        Assert.notNull(session);
        this.session = session;

        Assert.notNull(account);
        this.account = account;

        Assert.notNull(file);
        this.file = file;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public Throwable getError() {
        return error;
    }

    /**
     * The seek event gets the totalBytes argument, but the field is set to totalSize before the
     * permission check, and that check reads the field. This order makes the check see the size
     * reported with this callback rather than the previous one.
     */
    public void dataTransferred(TransferMode handler, long totalBytes, long totalSize) {
        SeekEvent event = new SeekEvent(session, account, file, totalBytes, true);
        event.fire();

        this.totalBytes = totalSize;

        checkReadOperationPermission();
    }

    /**
     * Values stored here replace whatever the last dataTransferred call left in totalBytes.
     */
    public void transferCompleted(TransferMode handler, long bytesTransferred, Throwable error) {
        this.totalBytes = bytesTransferred;
        this.error = error;
    }

    /**
     * The PermissionException is turned into an unchecked SecurityException that carries only its
     * message, so it can leave dataTransferred.
     */
    private void checkReadOperationPermission() {
        try {
            ContentNode contentNode = new ContentNode(session, account, file, totalBytes);
            contentNode.fire();
        }
        catch (PermissionException e) {
            throw new SecurityException(e.getMessage());
        }
    }
}
