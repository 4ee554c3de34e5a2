/*
 * Writes a remote file through an FtpClient. The constructor can open a session first, then asks
 * the client for a store stream with the given offset and append mode. Writes and flushes go
 * straight to that stream, and closing it can also close the client's session.
 */
package com.elrorio.inet.ftpcore;

import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes to a file through an output stream opened by the client.
 */
public class RemoteOutputStream extends OutputStream {
    private boolean releaseOnClose;
    private OutputStream stream;
    private FtpClient client;

    public RemoteOutputStream(FtpClient client,
                              boolean checkConnection,
                              boolean releaseOnClose,
                              String fileName,
                              long offset,
                              boolean append) throws ClientException, IOException {
        this.client = client;
        this.releaseOnClose = releaseOnClose;
        if (checkConnection) {
            // When checkConnection is false, no session is opened here, and storeStream runs on
            // whatever state the client already has.
            this.client.openSession(true);
        }
        // The offset and append values go to storeStream unchanged; an exception from it leaves
        // the constructor.
        stream = client.storeStream(fileName, offset, append);
    }

    @Override
    public void close() {
        IOTools.close(stream);
        // The session is closed only when releaseOnClose was set, and only after the stream is
        // closed, so buffered data is handed to the stream first.
        if (releaseOnClose) {
            client.closeSession();
        }
    }

    @Override
    public void flush() throws IOException {
        stream.flush();
    }

    @Override
    public void write(byte[] b) throws IOException {
        stream.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        stream.write(b, off, len);
    }

    @Override
    public void write(int b) throws IOException {
        stream.write(b);
    }
}
