/*
 * Wraps a protocol Message as a NamedEvent bound to a session context. Its name is the message's
 * toString(), and its parameter string is always empty.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.Message;
import com.elrorio.inet.NamedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

final class NamedCommandEvent extends NamedEvent {
    /**
     * Checked non-null in the constructor; getName() reads it on every call.
     */
    private final Message command;

    public NamedCommandEvent(ClientSessionContext context, Message command) {
        super(context);
        Assert.notNull(command);

        this.command = command;
    }

    @Override
    public String getName() {
        return command.toString();
    }

    @Override
    public String getParametersString() {
        return "";
    }

    @Override
    protected void accept(EventHandler v) {

    }
}
