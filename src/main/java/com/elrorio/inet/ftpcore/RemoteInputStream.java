package com.elrorio.inet.ftpcore;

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
        if (connectFirst) {
            this.client.connect();
        }
        stream = this.client.getInputStream(name, start);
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
        if (releaseOnClose) {
            client.disconnect();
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
