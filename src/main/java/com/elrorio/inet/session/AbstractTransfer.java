/*
 * Copies file data for an owning FtpClient, either between two file entries or between an entry
 * and a caller's stream. Each public transfer method opens its streams through openInput and
 * openOutput, which subclasses can override. It then calls runUpload or runDownload, which store
 * the name, expected size and mode in shared fields, hand the byte copying to the subclass's
 * copyStream, and dispatch a completion command built from those fields. The public methods are
 * synchronized, so the fields describe one transfer at a time on each instance.
 */
package com.elrorio.inet.session;

import com.elrorio.inet.command2.ReadCommand;
import com.elrorio.inet.command2.SeekCommand;
import com.elrorio.inet.command2.WriteCommand;
import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.listing.EntryInputStream;
import com.elrorio.inet.listing.EntryOutputStream;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

abstract class AbstractTransfer {
    final FtpClient owner;

    /**
     * The type code is fixed by each subclass; auto, text and binary pass 0, 1 and 2. The progress
     * fields start at zero and the file name starts at null until a transfer sets them.
     */
    protected AbstractTransfer(FtpClient owner, int type) {
        this.owner = owner;
        fileName = null;
        mode = 0;
        endTime = 0;
        startTime = 0;
        size = 0;
        bytesTransferred = 0;
        this.type = type;
    }

    public final int getType() {
        return type;
    }

    /**
     * Reads from source and writes to target, both positioned at offset, and reports the bytes
     * still to send as the size: a 1000-byte source at offset 200 gives 800. Protocol errors are
     * mapped with the source name, and any other IOException is wrapped in MessagingException.
     * Both streams are handed to IOTools.close in the finally block.
     */
    public synchronized void transfer(FileEntry2 source, FileEntry2 target, long offset) throws MessagingException {
        InputStream is = null;
        OutputStream os = null;

        try {
            is = openInput(source, offset);
            os = openOutput(target, offset);

            runUpload(is, os, source.getName(), source.getSize() - offset);
        } catch (MessagePairException e) {
            throw ErrorMapper.createExceptionFromContext(e, source.getName());
        } catch (IOException e) {
            throw new MessagingException(e.getMessage(), e);
        } finally {
            IOTools.close(is);
            IOTools.close(os);
        }
    }

    /**
     * Reads through a plain EntryInputStream rather than openInput, so subclass open settings do
     * not apply here. Only the input it opened is closed; the caller's OutputStream stays open and
     * remains the caller's to close.
     */
    public synchronized void transferTo(FileEntry2 source, OutputStream os, long offset) throws MessagingException {
        EntryInputStream is = null;

        try {
            is = new EntryInputStream(source, offset);

            runUpload(is, os, source.getName(), source.getSize() - offset);
        } catch (MessagePairException e) {
            throw ErrorMapper.createExceptionFromContext(e, source.getName());
        } catch (IOException e) {
            throw new MessagingException(e.getMessage(), e);
        } finally {
            IOTools.close(is);
        }
    }

    /**
     * Opens the same kind of streams as transfer but runs them as a download (mode 0), and
     * protocol errors are mapped with the target's name.
     */
    public synchronized void transferBack(FileEntry2 source, FileEntry2 target, long offset) throws MessagingException {
        InputStream is = null;
        OutputStream os = null;

        try {
            is = openInput(source, offset);
            os = openOutput(target, offset);

            runDownload(is, os, source.getName(), source.getSize() - offset);
        } catch (MessagePairException e) {
            throw ErrorMapper.createExceptionFromContext(e, target.getName());
        } catch (IOException e) {
            throw new MessagingException(e.getMessage(), e);
        } finally {
            IOTools.close(is);
            IOTools.close(os);
        }
    }

    /**
     * The expected size is is.available(), which the InputStream contract defines as the bytes
     * readable without blocking. The caller's input stream is not closed here; only the output
     * opened for the target is closed.
     */
    public synchronized void transferFrom(InputStream is, FileEntry2 target, long offset) throws MessagingException {
        OutputStream os = null;

        try {
            os = openOutput(target, offset);

            runDownload(is, os, target.getName(), is.available());
        } catch (MessagePairException e) {
            throw ErrorMapper.createExceptionFromContext(e, target.getName());
        } catch (IOException e) {
            throw new MessagingException(e.getMessage(), e);
        } finally {
            IOTools.close(os);
        }
    }

    /**
     * The base version copies nothing. Subclasses override it to move the data and to set
     * bytesTransferred, startTime and endTime, which the completion commands read afterwards.
     */
    protected void copyStream(InputStream source, OutputStream target, byte[] buffer) throws MessagingException {
    }

    /**
     * Takes a snapshot of the current name, mode, count and size as a SeekCommand and dispatches
     * it through the owner. The subclass copy loops call this after each chunk or line.
     */
    protected void reportProgress() {
        SeekCommand e = new SeekCommand(owner, fileName, mode, bytesTransferred, size);
        FtpClient.dispatchTo(owner, e);
    }

    protected InputStream openInput(FileEntry2 source, long offset) throws IOException {
        return new EntryInputStream(source, offset);
    }

    protected OutputStream openOutput(FileEntry2 target, long offset) throws IOException {
        return new EntryOutputStream(target, offset);
    }

    /**
     * The name, size and mode must be set before copyStream runs, because reportProgress reads
     * them during the copy and TextTransfer reads mode to pick its separators.
     */
    private void runUpload(InputStream is, OutputStream os, String name, long size) throws MessagingException {
        fileName = name;
        this.size = size;
        mode = 1;
        copyStream(is, os, FtpClient.getDownloadBuffer(owner));
        fireUploadComplete();
    }

    /**
     * The elapsed time is endTime minus startTime as copyStream recorded them. The remote
     * directory is read from the owner when the transfer finishes.
     */
    private void fireUploadComplete() {
        FtpClient.dispatchTo(owner, new WriteCommand(owner, fileName, FtpClient.getRemoteDirOf(owner).getPath(),
                bytesTransferred, endTime - startTime));
    }

    private void fireDownloadComplete() {
        FtpClient.dispatchTo(owner, new ReadCommand(owner, fileName, FtpClient.getRemoteDirOf(owner).getPath(),
                bytesTransferred, endTime - startTime));
    }

    /**
     * Sets mode 0 and uses the owner's upload buffer, the reverse pairing of runUpload.
     */
    private void runDownload(InputStream is, OutputStream os, String name, long size) throws MessagingException {
        fileName = name;
        this.size = size;
        mode = 0;
        copyStream(is, os, FtpClient.getUploadBuffer(owner));
        fireDownloadComplete();
    }

    /**
     * Mode is 1 while runUpload runs and 0 while runDownload runs.
     */
    protected int mode;
    /**
     * Size is the expected byte count that progress events report next to bytesTransferred.
     */
    protected long size;
    protected final int type;
    protected long startTime;
    protected long endTime;
    protected String fileName;
    protected long bytesTransferred;

}
