/*
 * Wraps a stream opened on a pooled file transfer resource, so that closing the stream also hands
 * the resource back to its pool. The constructor opens the remote input stream at the given byte
 * position. Read, skip, mark and available calls go straight to that stream. Close first closes
 * the stream and then releases the resource, and does both only once.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.SessionException;
import com.elrorio.util.IOTools;
import com.elrorio.util.resources.ResourcePool;

import java.io.IOException;
import java.io.InputStream;

public final class RemoteFile$ResourceInputStream extends InputStream {

    private final FileTransferResource resource;
    private final InputStream in;
    private final ResourcePool pool;
    /**
     * Set by the first close, so that a repeated close neither closes the stream again nor
     * releases the same resource to the pool a second time.
     */
    private boolean closed;

    /**
     * If opening the remote stream throws, the SessionException propagates before the pool is
     * stored and nothing is released here, so the caller still holds the resource.
     */
    public RemoteFile$ResourceInputStream(FileTransferResource resource, String name, long position, ResourcePool pool) throws SessionException {
        this.resource = resource;
        this.in = this.resource.asTransfer().openInputStream(name, position);
        this.pool = pool;
    }

    public int available() throws IOException {
        return in.available();
    }

    public int read() throws IOException {
        return in.read();
    }

    public int read(byte[] b) throws IOException {
        return in.read(b);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    public void reset() throws IOException {
        in.reset();
    }

    public void mark(int readlimit) {
        in.mark(readlimit);
    }

    public boolean markSupported() {
        return in.markSupported();
    }

    public long skip(long n) throws IOException {
        return in.skip(n);
    }

    public void close() {
        if (closed) {
            return;
        }
        // The remote stream is closed before the resource goes back to the pool, so the resource
        // is handed back with this transfer already ended.
        IOTools.close(in);
        pool.release(resource);
        closed = true;
    }
}
