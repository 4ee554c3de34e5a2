package com.elrorio.inet.transfer2;

import com.elrorio.inet.Marker;
import com.elrorio.inet.SftpChannel;
import com.elrorio.inet.NullMarker;
import com.elrorio.inet.TextValue;
import com.elrorio.inet.TextValue2;
import com.elrorio.inet.TimeValue;
import com.elrorio.inet.transfer.SocketConnection2;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file transfer session on an open connection: exchanges transfer messages and copies file data.
 */
public final class TransferSession
{
    private static final String[] errorMessages;

    static
    {
        errorMessages = new String[] {
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars(""))
        };
    }

    public static final int NO_BUFFER_LIMIT = 0;
    public static final File EMPTY_FILE;

    static
    {
        EMPTY_FILE = new File("");
    }

    private SocketConnection2 connection;
    private MessageCodec codec;

    private File directory;
    private String fileName;
    private TimeValue mode;
    private int uploadBufferSize;
    private int downloadBufferSize;
    private TransferListener listener;

    /**
     * Creates a new instance.
     *
     * @param  connection an open connection.
     * @param  command    the command to send to initiate a file transfer.
     * @param  codec      the message codec to use for the transfer protocol.
     * @throws IOException if the command cannot be sent; the connection is closed in that case.
     */
    public TransferSession(final SocketConnection2 connection, final String command, final MessageCodec codec) throws IOException
    {
        Assert.notNull(connection);
        Assert.notNull(command);
        Assert.notNull(codec);

        this.connection = connection;
        this.codec = codec;
        directory = EMPTY_FILE;
        fileName = "";
        uploadBufferSize = NO_BUFFER_LIMIT;
        downloadBufferSize = NO_BUFFER_LIMIT;

        try {
            ((SftpChannel)this.connection.getChannel()).sendCommand(command);
        }
        catch (final Exception e) {
            this.connection.close();
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Returns the local directory.
     *
     * @return the local directory.
     */
    public File getDirectory()
    {
        return directory;
    }

    /**
     * Sets the local directory.
     *
     * @param  directory the local directory.
     * @throws IllegalArgumentException if <code>directory</code> is null or isn't a directory.
     */
    public void setDirectory(final File directory)
    {
        Assert.isTrue((directory != null && directory.exists() && directory.isDirectory()), errorMessages[1]);

        this.directory = directory;
    }

    /**
     * Returns the name of the file that is currently being downloaded or uploaded, if any.
     *
     * @return the currently-transferring file name.
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
     * Sets the name of the file that is being downloaded or uploaded.
     *
     * @param  fileName the file name.
     * @throws IllegalArgumentException if <code>fileName</code> is null.
     */
    public void setFileName(final String fileName)
    {
        Assert.notNull(fileName);

        this.fileName = fileName;
    }

    /**
     * Returns the file transfer mode.
     *
     * @return the mode (might be null).
     */
    public TimeValue getMode()
    {
        return mode;
    }

    /**
     * Sets the file transfer mode.
     *
     * @param  mode the transfer mode.
     */
    public void setMode(final TimeValue mode)
    {
        this.mode = mode;
    }

    /**
     * Returns the size of the buffer, in bytes, used for uploading files.
     *
     * @return the largest number of bytes that can be uploaded as a single block; 0 if the connection's size is used.
     */
    public int getUploadBufferSize()
    {
        return uploadBufferSize;
    }

    /**
     * Sets the size of the buffer used for uploading data to the server.  If not specified or specified as 0, then
     * the size given by the connection is used.
     *
     * @param  bufferSize the buffer size.
     * @throws IllegalArgumentException if <code>bufferSize</code> is negative.
     */
    public void setUploadBufferSize(final int bufferSize)
    {
        Assert.isTrue((bufferSize > 0) || (bufferSize == NO_BUFFER_LIMIT), errorMessages[0]);
        this.uploadBufferSize = bufferSize;
    }

    /**
     * Returns the buffer size for reading files.
     *
     * @return the largest number of bytes that can be read in a single chunk; 0 if the connection's size is used.
     */
    public int getDownloadBufferSize()
    {
        return downloadBufferSize;
    }

    /**
     * Sets the buffer size for reading files.  If not specified or specified as 0, then the size given by the
     * connection is used.
     *
     * @param  bufferSize the buffer size (in bytes).
     * @throws IllegalArgumentException if <code>bufferSize</code> is negative.
     */
    public void setDownloadBufferSize(final int bufferSize)
    {
        Assert.isTrue((bufferSize > 0) || (bufferSize == NO_BUFFER_LIMIT), errorMessages[0]);
        this.downloadBufferSize = bufferSize;
    }

    /**
     * Returns the event listener.
     *
     * @return the event listener.
     */
    public TransferListener getListener()
    {
        return listener;
    }

    /**
     * Sets the listener to receive events that are triggered by file transfers.
     *
     * @param  listener the event listener.
     * @throws IllegalArgumentException if <code>listener</code> is null.
     */
    public void setListener(final TransferListener listener)
    {
        Assert.notNull(listener);

        this.listener = listener;
    }

    /**
     * Returns the input stream for the connection.
     *
     * @return an input stream.
     * @throws IOException if an I/O problem occurs.
     */
    public InputStream getInputStream() throws IOException
    {
        return connection.getInputStream();
    }

    /**
     * Returns the output stream for the connection.
     *
     * @return an output stream.
     * @throws IOException if an I/O problem occurs.
     */
    public OutputStream getOutputStream() throws IOException
    {
        return connection.getOutputStream();
    }

    /**
     * Writes the specified message and returns the server's reply.
     *
     * @param  marker the message to send.
     * @return the reply message (could be null).
     * @throws IOException if an I/O problem occurs.
     */
    public Marker exchange(final Marker marker) throws IOException
    {
        send(marker);
        return receive();
    }

    /**
     * Writes a message to the output stream.
     *
     * @param  marker the message to write.
     * @throws IOException if an I/O problem occurs.
     */
    public void send(final Marker marker) throws IOException
    {
        codec.write(marker, getOutputStream());
        getOutputStream().flush();
    }

    /**
     * Reads a message from the input stream.
     *
     * @return the message (null at the end of the stream).
     * @throws IOException if an I/O problem occurs.
     */
    public Marker receive() throws IOException
    {
        return codec.read(getInputStream());
    }

    /**
     * Checks that the specified message is a success reply.  If the specified message is an error reply or of any
     * other type, an exception is thrown.
     *
     * @param  marker the message that might be a success reply or an error.
     * @throws IOException if the message is not a success reply.
     */
    public void checkResponse(final Marker marker) throws IOException
    {
        if (marker.getClass().equals(TextValue.class)) {
            throw new IOException(((TextValue)marker).getValue());
        }

        if (marker.getClass().equals(TextValue2.class)) {
            throw new IOException(((TextValue2)marker).getValue());
        }

        if (!marker.getClass().equals(NullMarker.class)) {
            throw new IOException(errorMessages[2]);
        }
    }

    /**
     * Closes the connection.
     */
    public void close()
    {
        connection.close();
    }

    /**
     * Copies the specified number of bytes into the connection's output stream from the given input stream.
     *
     * @param  inputStream The input stream from which to read bytes.
     * @param  numBytes    The number of bytes to read.
     * @throws IOException if an I/O problem occurs.
     */
    public void upload(final InputStream inputStream, final long numBytes) throws IOException
    {
        final long startTime;
        startTime = System.currentTimeMillis();
        copy(inputStream, getOutputStream(), newUploadBuffer(), numBytes, true);
        notifyUploadComplete(numBytes, System.currentTimeMillis() - startTime);
    }

    /**
     * Copies the specified number of bytes from the connection's input stream to the given output stream.
     *
     * @param  outputStream the destination for the bytes.
     * @param  numBytes     the maximum number of bytes to read.
     * @throws IOException if an I/O problem occurs.
     */
    public void download(final OutputStream outputStream, final long numBytes) throws IOException
    {
        final long startTime;
        startTime = System.currentTimeMillis();
        copy(getInputStream(), outputStream, newDownloadBuffer(), numBytes, false);
        notifyDownloadComplete(numBytes, System.currentTimeMillis() - startTime);
    }

    private void copy(final InputStream inputStream,
                      final OutputStream outputStream,
                      final byte[] buffer,
                      final long numBytes,
                      final boolean upload) throws IOException
    {
        boolean aborting;
        aborting = TransferTask.abortFlag;

        long bytesWritten;
        bytesWritten = 0;

        int blockSize;
        blockSize = ((buffer.length > numBytes)
                         ? (int)numBytes
                         : buffer.length);

        int result;

        while ((bytesWritten < numBytes) && ((result = inputStream.read(buffer, 0, blockSize)) > -1)) {
            outputStream.write(buffer, 0, result);
            bytesWritten += result;

            final long numBytesLeft;
            numBytesLeft = (numBytes - bytesWritten);

            blockSize = ((buffer.length > numBytesLeft)
                             ? (int)numBytesLeft
                             : buffer.length);

            notifyProgress(bytesWritten, numBytes, upload);
            if (aborting) {
                break;
            }
        }

        outputStream.flush();
    }

    private void notifyProgress(final long numBytesRead, final long numBytesTotal, final boolean upload)
    {
        if (listener == null) {
            return;
        }

        if (upload) {
            listener.onUploadProgress(fileName, numBytesRead, numBytesTotal);

            if (!TransferTask.abortFlag) {
                return;
            }
        }

        listener.onDownloadProgress(fileName, numBytesRead, numBytesTotal);
    }

    private void notifyUploadComplete(final long numBytesRead, final long numBytesTotal)
    {
        if (listener != null) {
            listener.onUploadComplete(fileName, numBytesRead, numBytesTotal);
        }
    }

    private void notifyDownloadComplete(final long numBytesRead, final long numBytesTotal)
    {
        if (listener != null) {
            listener.onDownloadComplete(fileName, numBytesRead, numBytesTotal);
        }
    }

    private byte[] newUploadBuffer()
    {
       return new byte[(int)((uploadBufferSize == NO_BUFFER_LIMIT)
                                 ? connection.getChannel().getTransport().getOutputBufferSize()
                                 : uploadBufferSize)];
    }

    private byte[] newDownloadBuffer()
    {
       return new byte[(int)((downloadBufferSize == NO_BUFFER_LIMIT)
                                 ? connection.getChannel().getTransport().getLocalPacketSize()
                                 : downloadBufferSize)];
    }

    private static char[] scrambleChars(final String s)
    {
        final char[] c;
        c = s.toCharArray();

        if (c.length == 1) {
            c[0] ^= (char)24;
        }

        return c;
    }

    private static String unscrambleChars(final char[] c)
    {
        final int len;
        len = c.length;

        for (int i=0; i < len; i++) {
            char decodeChar;

            switch (i % 5) {
                case 0:
                    decodeChar = 'e';
                    break;

                case 1:
                    decodeChar = 'K';
                    break;

                case 2:
                    decodeChar = '\n';
                    break;

                case 3:
                    decodeChar = '\u001D';
                    break;

                default:
                    decodeChar = '\u0018';
                    break;
            }

            c[i] = (char)(c[i] ^ decodeChar);
        }

        return new String(c).intern();
    }
}
