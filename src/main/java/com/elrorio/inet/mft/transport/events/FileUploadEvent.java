package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** An upload ended. */
public class FileUploadEvent extends AbstractFileSystemEvent {

    private final long bytes;

    public FileUploadEvent(EventContext context, Connection connection, Account account, VirtualFile file, long bytes, boolean success) {
        super(context, connection, account, file, success);
        this.bytes = bytes;
    }

    /** The bytes moved. */
    public long getBytes() {
        return bytes;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(FileUploadEvent event);
    }
}
