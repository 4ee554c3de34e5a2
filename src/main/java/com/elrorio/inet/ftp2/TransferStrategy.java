package com.elrorio.inet.ftp2;

import com.elrorio.inet.ftpcore.ClientException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Defines a transfer component which copies data from an input stream to
 * an output stream for a given FTP client.
 */
abstract class TransferStrategy {
    private final int type;
    final FtpClient connection;

    /**
     * Creates a new instance of TransferStrategy implemented by the
     * subclass
     * @param connection the FTP client this transfer belongs to
     * @param type the type of transfer represented by this transfer implementation
     */
    protected TransferStrategy(FtpClient connection, int type) {
        this.connection = connection;
            this.type = type;
    }

    /**
     * Returns the type of transfer implemented by this strategy
     * @return the type of transfer implemented by this strategy
     */
    public int getType() {
        return type;
    }

    /**
     * Copy the bytes available from the source input stream into the
     * specified target output stream.
     * @param input the stream which contains the data to write
     * @param output the stream to write the data to
     * @param path the path of the transferred file
     * @param direction the value passed on to progress events
     * @param totalSize the size of the file
     * @param offset offset from where transfer has started
     * @return the number of bytes copied
     * @throws ClientException if a client-specified error occurs (i.e. network)
     */
    public abstract long transfer(InputStream input, OutputStream output,
    String path, int direction, long totalSize, long offset)
        throws ClientException;
}
