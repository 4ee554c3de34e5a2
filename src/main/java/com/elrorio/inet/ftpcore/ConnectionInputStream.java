/*
 * Presents the input side of a DataChannel as an InputStream tied to an FtpClient2 connection.
 * Reads, skips, available, mark and reset go straight to the channel's stream. Closing releases
 * the stream and the channel, then reads one reply line from the connection.
 */
package com.elrorio.inet.ftpcore;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;

class ConnectionInputStream extends InputStream {
    private final FtpClient2 connection;
    private final DataChannel channel;
    private final InputStream stream;

    public ConnectionInputStream(FtpClient2 connection, DataChannel channel) throws ClientException {
        this.connection = connection;
        this.channel = channel;
        // The stream is fetched once, at construction; a ClientException from the channel escapes
        // the constructor.
        stream = this.channel.getInputStream();
    }

    @Override
    public int available() throws IOException {
        return stream.available();
    }

    @Override
    public int read() throws IOException {
        return stream.read();
    }

    @Override
    public void close() {
        IOTools.close(stream);
        channel.close();
        // Order is stream, then channel, then one reply read; a ClientException from that read is
        // dropped, so this step never makes close fail.
        try {
            connection.readReplyLine();
        } catch (ClientException ignored) {
        }
    }

    @Override
    public void reset() throws IOException {
        stream.reset();
    }

    @Override
    public boolean markSupported() {
        return stream.markSupported();
    }

    @Override
    public void mark(int readlimit) {
        stream.mark(readlimit);
    }

    @Override
    public long skip(long n) throws IOException {
        return stream.skip(n);
    }

    @Override
    public int read(byte[] b) throws IOException {
        return stream.read(b);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return stream.read(b, off, len);
    }
}
