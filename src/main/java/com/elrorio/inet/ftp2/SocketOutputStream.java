package com.elrorio.inet.ftp2;

import com.elrorio.inet.ftpcore.ClientException;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A filtering output stream which is aware of a parent FTP client.  When closing
 * the stream, the socket is closed and the FTP client reads the server's reply.
 */
final class SocketOutputStream extends OutputStream {
    private final FtpClient connection;
    private final OutputStream output;
    private final Socket socket;

    /**
     * Constructs a new SocketOutputStream
     * @param connection the FTP client
     * @param socket the client's socket
     * @throws IOException if an IO error occurs while allocating the streams
     */
    public SocketOutputStream(FtpClient connection, Socket socket)
        throws IOException {

        this.connection = connection;
        this.socket = socket;
        this.output = this.socket.getOutputStream();
    }

    /**
     * Closes this output stream and the embedded socket, then reads the
     * FTP server's reply
     * @throws IOException if an IO error occurs
     */
    @Override
    public void close() throws IOException {
        IOTools.close(output);
        IOTools.close(socket);
        try { connection.getReplyText(); }
        catch (ClientException ex) { }
    }
    @Override
    public void flush() throws IOException {
        output.flush();
    }
    @Override
    public void write(int c) throws IOException {
        output.write(c);
    }
    @Override
    public void write(byte[] buffer) throws IOException {
        output.write(buffer);
    }
    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        output.write(buffer, offset, length);
    }
}
