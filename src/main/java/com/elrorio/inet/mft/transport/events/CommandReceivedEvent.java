package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.NamedEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A client sent a command. */
public class CommandReceivedEvent extends AbstractTransportEvent {

    private final Account account;
    private final NamedEvent message;

    public CommandReceivedEvent(EventContext context, Connection connection, Account account, NamedEvent message) {
        super(context, connection);
        this.account = account;
        Assert.notNull(message);
        this.message = message;
    }

    /** The login of the account, or null before the client signed in. */
    public String getUsername() {
        return account != null ? account.getLogin() : null;
    }

    public String getCommand() {
        return message.getName();
    }

    public String getParameters() {
        return message.getParametersString();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(CommandReceivedEvent event);
    }
}
