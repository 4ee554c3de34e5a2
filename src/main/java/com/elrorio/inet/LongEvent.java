package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.event.EventHandler;

/**
 * The ALLO command: the number of bytes to reserve.
 */
public final class LongEvent extends Command {

    private final long delay;

    public LongEvent(ClientSessionContext context, long delay) {
        super(context);
        this.delay = delay;
    }

    /** Returns the number of bytes. */
    public long getDelay() {
        return delay;
    }

    @Override
    public String getName() {
        return "ALLO";
    }

    @Override
    public String getParametersString() {
        return Long.toString(delay);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((TransferListener) handler).handle(this);
    }
}
