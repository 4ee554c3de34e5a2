package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.event.EventHandler;

/**
 * The NOOP command: does nothing.
 */
public final class EmptyEvent extends Command {

    public EmptyEvent(ClientSessionContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "NOOP";
    }

    @Override
    public String getParametersString() {
        return "";
    }

    @Override
    protected void accept(EventHandler handler) {
        ((SecondPacketHandler) handler).onNoop(this);
    }
}
