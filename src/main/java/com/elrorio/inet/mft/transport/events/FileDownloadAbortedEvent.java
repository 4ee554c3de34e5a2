package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A download stopped before its end. */
public class FileDownloadAbortedEvent extends AbstractFileSystemEvent {

    public FileDownloadAbortedEvent(EventContext context, Connection connection, Account account, VirtualFile file, boolean success) {
        super(context, connection, account, file, success);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(FileDownloadAbortedEvent event);
    }
}
