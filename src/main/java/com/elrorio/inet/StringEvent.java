package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * A command line that no codec recognised.
 */
public final class StringEvent extends Command {

    private final String text;

    public StringEvent(ClientSessionContext context, String text) {
        super(context);
        Assert.notNull(text);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getParametersString() {
        return text;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ThirdPacketHandler) handler).onUnrecognized(this);
    }
}
