package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * An operation of a client on a file or directory of its virtual file system, and whether it
 * succeeded.
 */
public abstract class AbstractFileSystemEvent extends AbstractTransportEvent {

    private final Account account;
    private final VirtualFile file;
    private final boolean success;

    protected AbstractFileSystemEvent(EventContext context, Connection connection, Account account, VirtualFile file, boolean success) {
        super(context, connection);
        this.account = account;
        Assert.notNull(file);
        this.file = file;
        this.success = success;
    }

    public Account getAccount() {
        return account;
    }

    /** The login of the account, or null when the operation had none. */
    public String getUsername() {
        return account != null ? account.getLogin() : null;
    }

    public VirtualFile getFile() {
        return file;
    }

    /** The virtual path of the file. */
    public String getName() {
        return file.getPath();
    }

    public boolean isSuccess() {
        return success;
    }

    /** Whether the file lies on this machine's disk. */
    public boolean isLocal() {
        return file instanceof LocalVirtualFile;
    }

    /** The path of the file on disk, or null when it is not local. */
    public String getLocalPath() {
        return isLocal() ? ((LocalVirtualFile) file).getRealPath() : null;
    }
}
