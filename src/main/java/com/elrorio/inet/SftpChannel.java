package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A session channel: runs a command, or a shell on a pseudo terminal, on the remote side.
 */
public class SftpChannel extends Connection2 {

    public static final String CHANNEL_TYPE = "session";
    private static final String EXEC = "exec";

    /** Opens a session channel with the given window and packet size. */
    public static SftpChannel openChannel(long windowSize, int packetSize, ChannelManager manager)
            throws IOException, BaseException {
        long localChannel = manager.getSequence();
        ChannelOpenConfirmation confirmation = manager.openChannel(
                new ChannelOpen(CHANNEL_TYPE, localChannel, windowSize, packetSize, new byte[0]));
        return new SftpChannel(new Connector2(CHANNEL_TYPE, localChannel, windowSize, packetSize,
                confirmation.getSenderChannel(), confirmation.getInitialWindowSize(),
                confirmation.getMaxPacketSize()), manager);
    }

    protected SftpChannel(Connector2 transport, ChannelManager manager) {
        super(transport, manager);
    }

    /** Runs the command on the remote side. */
    public void sendCommand(String command) throws IOException, BaseException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        LengthPrefixedIO.writeBytes(command.getBytes("UTF-8"), data);
        sendRequest(new ChannelRequest(getTimeoutMillis(), EXEC, true, data.toByteArray()));
    }

    /** Asks for a pseudo terminal. */
    public void sendRequest(TerminalRequest request) throws IOException, BaseException {
        sendRequest(new ChannelRequest(getTimeoutMillis(), TerminalRequest.REQUEST_TYPE, true, request.getData()));
    }

    /** Asks for a pseudo terminal, then sends the header on the channel. */
    public void sendPacket(String charset, TerminalRequest request, byte[] header) throws IOException, BaseException {
        sendRequest(request);
        getOutputStream().write(header);
        flush();
    }

    public void flush() throws IOException {
        getOutputStream().flush();
    }
}
