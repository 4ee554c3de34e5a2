package com.elrorio.inet.ftp2;

import com.elrorio.inet.ftpcore.ClientException;
import com.elrorio.inet.ftpcore.TransferProgressEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLHandshakeException;

/**
 * A transfer strategy which writes data continuously from the specified
 * source input stream to the target output stream.
 */
class StreamTransfer extends TransferStrategy {
    final FtpClient client;

    /**
     * Creates a new StreamTransfer
     * @param connection the FTP client receiving progress events
     */
    public StreamTransfer(FtpClient connection) {
        super(connection, 2);
        client = connection;
    }

    /**
     * Copy the bytes available from the source input stream into the
     * specified target output stream, firing a progress event after each block
     */
    @Override
    public long transfer(InputStream input, OutputStream output,
    String path, int direction, long totalSize, long offset)
        throws ClientException {

        byte[] buffer = new byte[client.getBufferSize()];
        int read;
        long total = 0;

        try {
            read = input.read(buffer);

            while ((read != -1) && !client.isAborted()) {
                output.write(buffer, 0, read);
                output.flush();
                total += read;
                client.fire(new TransferProgressEvent(
                    client, path, path, direction, total + offset, totalSize));

                read = input.read(buffer);
            }
            return total;
        } catch (IOException ex) {
            // a handshake failure ends the transfer with no bytes counted
            if (ex instanceof SSLHandshakeException); // ignore
            else throw new ClientException(ex.getMessage(), ex);
        }
        return 0;
    }
}
