package com.elrorio.inet.ftp2;

import com.elrorio.inet.ftpcore.ClientException;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream wrapper for a remote file's data stream.  Closing this
 * stream makes the FTP client read the server's reply and optionally closes
 * the client's session.
 */
public class RemoteOutputStream extends OutputStream {
    private OutputStream stream;
    private boolean releaseOnClose;
    private FtpClient connection;

    /**
     * Constructs a new RemoteOutputStream
     * @param connection the FTP client
     * @param newConnection if true, the client is reconnected before the stream is opened
     * @param release if true, the client's session is closed when closing this stream
     * @param remote the remote path to use for getting the output stream
     * @param restartFrom the offset at which writing starts
     * @param append flag specifying whether or not to append this stream's contents to
     * the remotely stored file
     * @throws IOException if an IO error occurs
     * @throws ClientException if the server responds negatively to our request
     */
    public RemoteOutputStream(FtpClient connection,
        boolean newConnection, boolean release,
        String remote, long restartFrom, boolean append)
        throws ClientException, IOException {

        this.connection = connection;
        this.releaseOnClose = release;

        if (newConnection) this.connection.reconnect();
        stream = connection.storeStream(remote, restartFrom, append);
    }

    /**
     * Closes this stream and the underlying session (if made transient)
     * @throws IOException if an IO error occurs
     */
    @Override
    public void close() throws IOException {
        IOTools.close(stream);

        // a failed reply is ignored
        try { connection.getReplyText(); }
        catch (ClientException ex) { }
        if (releaseOnClose) connection.closeSession();
    }
    @Override
    public void flush() throws IOException {
        stream.flush();
    }
    @Override
    public void write(byte[] buffer) throws IOException {
        stream.write(buffer);
    }
    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        stream.write(buffer, offset, length);
    }
    @Override
    public void write(int c) throws IOException {
        stream.write(c);
    }
}
