package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * The APPE command: the path of the file to append to.
 */
public final class ExecRequest extends Command {

    private final String command;

    public ExecRequest(ClientSessionContext context, String command) {
        super(context);
        Assert.notNull(command);
        this.command = command;
    }

    /** Returns the path. */
    public String getCommand() {
        return command;
    }

    @Override
    public String getName() {
        return "APPE";
    }

    @Override
    public String getParametersString() {
        return command;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((RequestEventHandler3) handler).handle8(this);
    }
}
