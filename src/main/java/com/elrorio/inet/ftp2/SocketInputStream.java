package com.elrorio.inet.ftp2;

import com.elrorio.inet.ftpcore.ClientException;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * A filtering input stream which is aware of a parent FTP client.  When closing
 * the stream, the socket is closed and the FTP client reads the server's reply.
 */
final class SocketInputStream extends InputStream {
    private final FtpClient owner;
    private final InputStream input;
    private final Socket socket;

    /**
     * Constructs a new SocketInputStream
     * @param owner the FTP client
     * @param socket the client's socket
     * @throws IOException if an IO error occurs while allocating the streams
     */
    public SocketInputStream(FtpClient owner, Socket socket) throws IOException {
        this.owner = owner;
        this.socket = socket;
        this.input = this.socket.getInputStream();
    }

    /**
     * Returns the number of bytes available on this stream
     * @return the number of available bytes
     * @throws IOException if an IO error occurs
     */
    @Override
    public int available() throws IOException {
        return input.available();
    }

    /**
     * Closes this input stream and the embedded socket, then reads the
     * FTP server's reply
     * @throws IOException if an IO error occurs
     */
    @Override
    public void close() throws IOException {
        IOTools.close(input);
        IOTools.close(socket);

        // a failed reply is ignored
        try { owner.getReplyText(); }
        catch (ClientException ex) { }
    }

    /**
     * Marks the current position in this input stream
     * @param readLimit the number of bytes to read from the input before
     * discarding the mark
     */
    @Override
    public void mark(int readLimit) {
        input.mark(readLimit);
    }

    /**
     * Tests whether this input stream performs the
     * <code>mark</code> and <code>reset</code> methods
     * @return <tt>true</tt> if mark / reset supported,
     *         <tt>false</tt> otherwise
     */
    @Override
    public boolean markSupported() {
        return input.markSupported();
    }

    /**
     * Reads the next byte from this input stream
     * @return the next byte
     * @throws IOException if an IO error occurs
     */
    @Override
    public int read() throws IOException {
        return input.read();
    }

    /**
     * Reads the specified number of bytes from this input stream
     * and places it into the given buffer
     * @param buffer the buffer in which to place input
     * @return the number of bytes read
     * @throws IOException if an IO error occurs
     */
    @Override
    public int read(byte[] buffer) throws IOException {
        return input.read(buffer);
    }

    /**
     * Reads a subarray of bytes from this input stream
     * and places them into the given buffer
     * @param buffer the buffer in which to place input
     * @param offset the offset within the buffer at which the first read
     * byte should be placed
     * @param length the number of bytes to read
     * @return the number of bytes read
     * @throws IOException if an IO error occurs
     */
    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return input.read(buffer, offset, length);
    }

    /**
     * Resets this input stream to its state when
     * the <code>mark</code> method was last invoked
     * @throws IOException if an IO error occurs
     */
    @Override
    public void reset() throws IOException {
        input.reset();
    }

    /**
     * Skips the specified number of bytes from this input stream to the next
     * available byte
     * @param n the number of bytes to skip
     * @return the actual number of bytes skipped
     * @throws IOException if an IO error occurs
     */
    @Override
    public long skip(long n) throws IOException {
        return input.skip(n);
    }
}
