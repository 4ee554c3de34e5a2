/*
 * Tracks one upload into a file for a given session and account. Each progress callback fires a
 * chunk event, records the running byte count, and then fires an offset event. If that offset
 * event is refused with a PermissionException, it is rethrown as a SecurityException out of the
 * callback. The completion callback only stores the final count and any error, which the caller
 * reads afterwards through the getters.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ftp.TransferMode;
import com.elrorio.inet.ftp.TransferEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ChunkEvent;
import com.elrorio.inet.vfs.OffsetEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;

class UploadListener
        implements TransferEvent {
    private final ClientSessionContext session;
    private final Account account;
    private final VirtualFile file;
    private long totalBytes;
    private Throwable error;

    /**
     * All three arguments are required: Assert.notNull runs before each assignment.
     */
    public UploadListener(ClientSessionContext session, Account account, VirtualFile file) {
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(account);
        this.account = account;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public Throwable getError() {
        return error;
    }

    /**
     * The order matters. The chunk event is fired for the given offset, then the new total is
     * stored, so the permission check that follows sees the updated total.
     */
    public void dataTransferred(TransferMode id, long offset, long totalBytes) {
        ChunkEvent chEvent = new ChunkEvent(session, account, file, offset, true);
        chEvent.fire();
        this.totalBytes = totalBytes;
        checkOperationPermission();
    }

    /**
     * The error may be null. This callback fires no events and throws nothing.
     */
    public void transferCompleted(TransferMode id, long totalBytes, Throwable error) {
        this.totalBytes = totalBytes;
        this.error = error;
    }

    private void checkOperationPermission() {
        try {
            new OffsetEvent(session,account,file,totalBytes).fire();
        }
        catch (PermissionException e) {
            // The unchecked SecurityException carries only the message; the PermissionException is
            // not attached as its cause.
            throw new SecurityException(e.getMessage());
        }
    }
}
