package com.elrorio.inet.ftp2;

import com.elrorio.inet.ftpcore.ClientException;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream wrapper for a remote file's data stream.  Closing this
 * stream makes the FTP client read the server's reply and optionally closes
 * the client's session.
 */
public class RemoteInputStream extends InputStream {
    private FtpClient connection;
    private boolean releaseOnClose;
    private InputStream stream;

    /**
     * Constructs a new RemoteInputStream
     * @param connection the FTP client
     * @param newConnection if true, the client is reconnected before the stream is opened
     * @param release if true, the client's session is closed when closing the stream
     * @param remote the remote path to use for getting the input stream
     * @param restartAt the offset at which reading starts
     * @throws IOException if an IO error occurs
     * @throws ClientException if the server responds negatively to our request
     */
    public RemoteInputStream(FtpClient connection, boolean newConnection,
        boolean release, String remote, long restartAt)
        throws IOException, ClientException {

        this.connection = connection;

        if (newConnection) this.connection.reconnect();
        stream = connection.retrieveStream(remote, restartAt);
        releaseOnClose = release;
    }

    /**
     * Reads the next byte from this stream
     * @return the next byte
     * @throws IOException if an IO error occurs
     */
    @Override
    public int read() throws IOException {
        return stream.read();
    }

    /**
     * Reads the specified number of bytes from this stream and places them into
     * the given buffer
     * @param buffer the buffer where the read bytes should be placed
     * @return the number of bytes read
     * @throws IOException if an IO error occurs
     */
    @Override
    public int read(byte[] buffer) throws IOException {
        return stream.read(buffer);
    }

    /**
     * Reads a subarray of bytes from this stream and places them into the
     * given buffer
     * @param buffer the buffer where the read bytes should be placed
     * @param offset the offset within the buffer at which the first read byte
     * should be placed
     * @param length the number of bytes to read
     * @return the number of bytes read
     * @throws IOException if an IO error occurs
     */
    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return stream.read(buffer, offset, length);
    }

    /**
     * Closes this stream and the underlying FTP session (if made transient)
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

    /**
     * Returns the number of bytes that can be read from this input stream
     * without blocking.
     * @return the number of bytes that can be read from this input stream
     * without blocking
     * @throws IOException if an I/O error occurs
     */
    @Override
    public synchronized int available() throws IOException {
        return stream.available();
    }

    /**
     * Skip input from this input stream
     * @param n the number of bytes to skip
     * @return the actual number of bytes skipped
     * @throws IOException if an I/O error occurs
     */
    @Override
    public synchronized long skip(long n) throws IOException {
        return stream.skip(n);
    }
}
