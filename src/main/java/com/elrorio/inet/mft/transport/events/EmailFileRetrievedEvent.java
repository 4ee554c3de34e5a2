package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** An e-mailed file was downloaded through its link. */
public class EmailFileRetrievedEvent extends AbstractFileSystemEvent {

    private final long bytes;
    private final String recipient;

    public EmailFileRetrievedEvent(EventContext context, Connection connection, Account account, VirtualFile file, long bytes, String recipient) {
        super(context, connection, account, file, true);
        this.bytes = bytes;
        this.recipient = recipient;
    }

    public long getBytes() {
        return bytes;
    }

    public String getRecipient() {
        return recipient;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(EmailFileRetrievedEvent event);
    }
}
