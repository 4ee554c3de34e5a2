/*
 * Copies raw bytes in buffer-sized chunks between file entries. Input is opened for buffered
 * random access and output is opened for create and flush-on-write. Both are positioned at the
 * offset, and the offset also decides between appending and truncating the target.
 */
package com.elrorio.inet.session;

import com.elrorio.inet.listing.Field2;
import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.listing.EntryInputStream;
import com.elrorio.inet.listing.EntryOutputStream;
import com.elrorio.inet.listing.Node;
import com.elrorio.inet.listing.SeekableStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class BinaryTransfer extends AbstractTransfer {
    private static final int typeCode = 2;

    public BinaryTransfer(FtpClient owner) {
        super(owner, typeCode);
        owner3 = owner;
    }

    @Override
    protected void copyStream(InputStream source, OutputStream target, byte[] buffer) throws MessagingException {
        bytesTransferred = 0;

        startTime = System.currentTimeMillis();

        try {
            int numBytesRead = source.read(buffer);
            while (numBytesRead != -1 && !owner3.isCancelled()) {
                target.write(buffer, 0, numBytesRead);
                bytesTransferred += numBytesRead;
                reportProgress();

                numBytesRead = source.read(buffer);
            }
            endTime = System.currentTimeMillis();
        } catch (Exception e) {
            // A MessagingException is rethrown unchanged; any other exception is wrapped with its
            // message. endTime is not updated on this path.
            throw (e instanceof MessagingException) ? (MessagingException) e : new MessagingException(e.getMessage(), e);
        }
    }

    @Override
    protected InputStream openInput(FileEntry2 source, long offset) throws IOException {
        Field2 select = new Field2();
        select.setRead(true);
        Node config = new Node();
        config.setRandomAccess(true);
        config.setBuffered(true);
        SeekableStream fes = source.open(config, select);
        fes.seek(offset);
        return new EntryInputStream(fes);
    }

    @Override
    protected OutputStream openOutput(FileEntry2 target, long offset) throws IOException {
        Field2 select = new Field2();
        select.setWrite(true);
        select.setAppend(offset != 0);
        Node config = new Node();
        config.setPreserve(offset != 0);
        config.setCreate(true);
        config.setTruncate(offset == 0);
        config.setFlushOnWrite(true);
        SeekableStream fes = target.open(config, select);
        fes.seek(offset);
        return new EntryOutputStream(fes);
    }
    final FtpClient owner3;

}
