package com.elrorio.inet.transfer;

import com.elrorio.inet.BaseException;
import com.elrorio.inet.ChannelRequest;
import com.elrorio.inet.ChannelRequestType;
import com.elrorio.inet.Connection2;
import com.elrorio.inet.Connector3;
import com.elrorio.inet.LengthPrefixedIO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A transfer set up for one subsystem of the server (its name) and a debug flag: the transfer it
 * wraps opens the channel, then the subsystem is started on it (RFC 4254, 6.5).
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
        Connection2 channel = transfer.getStream();
        ByteArrayOutputStream name = new ByteArrayOutputStream();
        LengthPrefixedIO.writeBytes(subsystem.getBytes("UTF-8"), name);
        channel.sendRequest(new ChannelRequest(channel.getTimeoutMillis(), ChannelRequestType.subsystem, true,
                name.toByteArray()));
    }

    public Connection2 getStream() {
        return transfer.getStream();
    }
}
