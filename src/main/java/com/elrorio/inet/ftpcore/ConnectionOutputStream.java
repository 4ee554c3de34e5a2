/*
 * Output counterpart of ConnectionInputStream: writes and flushes pass to the DataChannel's
 * stream, and close releases the stream and the channel before reading one reply line from the
 * FtpClient2 connection.
 */
package com.elrorio.inet.ftpcore;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.OutputStream;

final class ConnectionOutputStream extends OutputStream {
    private final FtpClient2 connection;
    private final DataChannel channel;
    private final OutputStream stream;

    public ConnectionOutputStream(FtpClient2 connection, DataChannel channel) throws ClientException {
        this.connection = connection;
        this.channel = channel;
        stream = this.channel.getOutputStream();
    }

    @Override
    public void close() throws IOException {
        IOTools.close(stream);
        channel.close();
        // The reply is read only after the channel is closed, and a ClientException from it is
        // swallowed.
        try {
            connection.readReplyLine();
        } catch (ClientException ignored) {
        }
    }

    @Override
    public void flush() throws IOException {
        stream.flush();
    }

    @Override
    public void write(int b) throws IOException {
        stream.write(b);
    }

    @Override
    public void write(byte[] b) throws IOException {
        stream.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        stream.write(b, off, len);
    }
}
