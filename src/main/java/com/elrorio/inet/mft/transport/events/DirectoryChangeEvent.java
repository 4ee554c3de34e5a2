package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A client changed its working directory. */
public class DirectoryChangeEvent extends AbstractFileSystemEvent {

    private final VirtualFile newFile;

    public DirectoryChangeEvent(EventContext context, Connection connection, Account account, VirtualFile file, VirtualFile newFile, boolean success) {
        super(context, connection, account, file, success);
        Assert.notNull(newFile);
        this.newFile = newFile;
    }

    /** The virtual path of the directory left. */
    public String getPath() {
        return getFile().getPath();
    }

    /** The virtual path of the new directory. */
    public String getNewPath() {
        return newFile.getPath();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(DirectoryChangeEvent event);
    }
}
