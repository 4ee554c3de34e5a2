package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * The USER command: the login name.
 */
public final class SubsystemRequest extends Command {

    private final String text;

    public SubsystemRequest(ClientSessionContext context, String text) {
        super(context);
        Assert.notNull(text);
        this.text = text;
    }

    public String getSubsystem() {
        return text;
    }

    @Override
    public String getName() {
        return "USER";
    }

    @Override
    public String getParametersString() {
        return text;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((NotifyEventHandler) handler).onSubsystemRequest(this);
    }
}
