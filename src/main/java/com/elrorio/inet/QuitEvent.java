package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.event.EventHandler;

/**
 * The QUIT command: ends the session.
 */
public final class QuitEvent extends Command {

    public QuitEvent(ClientSessionContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "QUIT";
    }

    @Override
    public String getParametersString() {
        return "";
    }

    @Override
    protected void accept(EventHandler handler) {
        ((QuitEventHandler) handler).onQuit(this);
    }
}
