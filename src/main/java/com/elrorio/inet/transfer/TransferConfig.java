package com.elrorio.inet.transfer;

import com.elrorio.inet.BaseException;
import com.elrorio.inet.Connection2;
import com.elrorio.inet.Connector3;

import java.io.IOException;

/**
 * A transfer set up for one subsystem of the server (its name) and a debug flag; the channel
 * itself is opened by the transfer it wraps.
 */
public class TransferConfig implements Transfer {
    private final Transfer transfer;
    private final String subsystem;
    private final boolean debug;

    public TransferConfig(Transfer transfer, String subsystem, boolean debug) {
        this.transfer = transfer;
        this.subsystem = subsystem;
        this.debug = debug;
    }

    public String getSubsystem() {
        return subsystem;
    }

    public boolean isDebug() {
        return debug;
    }

    public long getBufferSize() {
        return transfer.getBufferSize();
    }

    public int getBlockSize() {
        return transfer.getBlockSize();
    }

    public void connect(Connector3 connector) throws IOException, BaseException {
        transfer.connect(connector);
    }

    public Connection2 getStream() {
        return transfer.getStream();
    }
}
