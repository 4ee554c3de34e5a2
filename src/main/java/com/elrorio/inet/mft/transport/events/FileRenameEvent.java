package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A file was renamed or moved. */
public class FileRenameEvent extends AbstractFileSystemEvent {

    private final VirtualFile newFile;

    public FileRenameEvent(EventContext context, Connection connection, Account account, VirtualFile file, VirtualFile newFile, boolean success) {
        super(context, connection, account, file, success);
        Assert.notNull(newFile);
        this.newFile = newFile;
    }

    public VirtualFile getNewFile() {
        return newFile;
    }

    /** The virtual path of the new file. */
    public String getNewName() {
        return newFile.getPath();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(FileRenameEvent event);
    }
}
