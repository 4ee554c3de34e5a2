/*
 * Reads a remote file through an FtpClient. The constructor can open a session first, then asks
 * the client for a stream that starts at a given byte offset. Reads, skips and available go
 * straight to that stream. Closing it can also close the client's session.
 */
package com.elrorio.inet.ftpcore;

import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;

public class RemoteInputStream extends InputStream {
    private InputStream stream;
    private boolean releaseOnClose;
    private FtpClient client;

    public RemoteInputStream(FtpClient client,
                             boolean connectFirst,
                             boolean releaseOnClose,
                             String name,
                             long start) throws IOException, ClientException {
        this.client = client;
        // When connectFirst is false, no session is opened here, and retrieveStream runs on
        // whatever state the client already has.
        if (connectFirst) {
            this.client.openSession(true);
        }
        stream = this.client.retrieveStream(name, start);
        this.releaseOnClose = releaseOnClose;
    }

    @Override
    public int read() throws IOException {
        return stream.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
        return stream.read(b);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return stream.read(b, off, len);
    }

    @Override
    public void close() {
        IOTools.close(stream);
        // The session is closed only when releaseOnClose was set, and only after the stream; with
        // false, the client stays open for further transfers.
        if (releaseOnClose) {
            client.closeSession();
        }
    }

    @Override
    public synchronized int available() throws IOException {
        return stream.available();
    }

    @Override
    public synchronized long skip(long l) throws IOException {
        return stream.skip(l);
    }
}
