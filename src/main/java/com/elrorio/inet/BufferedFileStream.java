package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ChunkEvent;
import com.elrorio.inet.vfs.ContentNode;
import com.elrorio.inet.vfs.LengthEvent2;
import com.elrorio.inet.vfs.OffsetEvent;
import com.elrorio.inet.vfs.SeekEvent;
import com.elrorio.inet.vfs.TimeoutEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads or writes a virtual file in chunks on behalf of an account.
 */
public class BufferedFileStream extends AutoUnbindHandler {
    /*
     *  Largest chunk read in one go (1MB = (1024 * 1024) = 1048576 bytes )
     */
    private static final int MAX_CHUNK_SIZE = 1024 * 1024;
    private final Account account;
    private final VirtualFile file;
    private long baseOffset;
    private InputStream input;
    private OutputStream output;
    private long inputPosition;
    private long outputPosition;
    private Buffer buffer;
    private long bytesRead;
    private long bytesWritten;
    private static final String[] encodedNames = {decodeString(toCharKey("")),
            decodeString(toCharKey(""))};

    /**
     * Opens a new buffered file stream over the specified file for reading.
     *
     * @param context the session context.
     * @param account the account making the request.
     * @param file    the file to be streamed.
     * @throws java.io.IOException if there is an I/O error.
     * @return the buffered file stream.
     */
    public static BufferedFileStream open(final ClientSessionContext context, final Account account, final VirtualFile file)
            throws IOException {
        final BufferedFileStream stream = new BufferedFileStream(context, account, file);
        stream.buffer = new Buffer(4096);
        return stream;
    }

    /**
     * Opens a new buffered file stream over the specified file for writing.
     *
     * @param context the session context.
     * @param account the account making the request.
     * @param file    the file to be streamed.
     * @param append  flag indicating whether or not data should be appended onto the file.
     * @return the created buffered file stream.
     * @throws java.io.IOException if there is an I/O error.
     */
    public static BufferedFileStream openForWrite(final ClientSessionContext context, final Account account,
                                                  final VirtualFile file, final boolean append)
            throws IOException {
        final BufferedFileStream stream = new BufferedFileStream(context, account, file);
        stream.baseOffset = append ? file.getLength() : 0L;
        stream.output = file.getOutputStream(stream.baseOffset);
        stream.outputPosition = stream.baseOffset;
        return stream;
    }

    private BufferedFileStream(ClientSessionContext context, Account account, VirtualFile file) {
        super(context);
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(file);
        this.file = file;
    }

    /**
     * Returns the file over which this stream is reading/writing.
     *
     * @return the file being accessed.
     */
    public VirtualFile getFile() {
        return file;
    }

    /**
     * Reads some data from the file at a given offset.
     *
     * @param offset the offset to read from begining of file.
     * @return the data that was read, or null at the end of the file.
     * @throws java.io.IOException       if there is an I/O error.
     * @throws PermissionException if the account does not have permission to read the file.
     */
    public byte[] read(final long offset, final int chunkSize)
            throws IOException, PermissionException {
        checkReadPermission();

        if (input == null) {
            input = file.getInputStream(offset);
            inputPosition = offset;
        }
        if (inputPosition < offset) {
            final long skipped = input.skip(offset - inputPosition);
            inputPosition += skipped;
        }
        if (inputPosition > offset) {
            if (input.available() > 0) {
                return new byte[0];
            }
            IOTools.close(input);
            input = file.getInputStream(offset);
            inputPosition = offset;
        }
        final int read;
        int size = chunkSize;
        if (size > MAX_CHUNK_SIZE) {
            size = MAX_CHUNK_SIZE;
        }
        if (buffer.getLength() < size) {
            buffer.setLength(size);
        }
        read = input.read(buffer.getBuffer(), 0, size);
        if (read == -1) {
            return null;
        }
        inputPosition += read;
        bytesRead += read;
        final byte[] data = ArrayTools.copy(buffer.getBuffer(), new byte[read]);
        new SeekEvent(eventBus, account, file, data.length, true).fire();
        return data;
    }

    /**
     * Writes data to the file at a given offset.
     *
     * @param offset the offset to write to from the begining of the file.
     * @param data   the data to be written.
     * @throws java.io.IOException       if there is an I/O error.
     * @throws PermissionException if the account does not have permission to write the file.
     */
    public void writeAt(long offset, final byte[] data)
            throws IOException, PermissionException {
        checkWritePermission();

        offset = offset + baseOffset;
        if (outputPosition < offset) {
            throw new IOException(encodedNames[0] + offset + encodedNames[1] + outputPosition);
        }
        final int start = (int) (outputPosition - offset);
        final int length = data.length - start;
        if (length <= 0) {
            return;
        }
        output.write(data, start, length);
        outputPosition += length;
        bytesWritten += length;
        new ChunkEvent(eventBus, account, file, length, true).fire();
    }

    @Override
    public void unbind() {
        IOTools.close(input);
        IOTools.close(output);
        super.unbind();
        if (input != null) {
            new TimeoutEvent(eventBus, account, file, bytesRead, true).fire();
        }
        if (output != null) {
            new LengthEvent2(eventBus, account, file, bytesWritten, true).fire();
        }
    }

    /**
     * Checks that the account may read the file.
     */
    private void checkReadPermission()
            throws PermissionException {
        new ContentNode(eventBus, account, file, bytesRead).fire();
    }

    /**
     * Checks that the account may write the file.
     */
    private void checkWritePermission()
            throws PermissionException {
        new OffsetEvent(eventBus, account, file, bytesWritten).fire();
    }

    private static char[] toCharKey(String s) {
        char[] key = s.toCharArray();
        if (key.length == 1) {
            key[0] = (char) ((int) key[0] ^ 0x7a);
        }
        return key;
    }

    private static String decodeString(char[] key) {
        char[] string = key;
        for (int i = 0, b = key.length; i < b; i++) {
            switch (i % 5) {
                case 0:
                    string[i] ^= 0x3b;
                    break;
                case 1:
                    string[i] ^= 0x66;
                    break;
                case 2:
                    string[i] ^= 0x4f;
                    break;
                case 3:
                    string[i] ^= 0x74;
                    break;
                default:
                    string[i] ^= 0x7a;
                    break;
            }
        }
        return new String(string).intern();
    }
}
