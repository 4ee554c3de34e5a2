/*
 * Output counterpart of the resource input stream. The constructor opens a remote output stream on
 * the pooled resource at the given position, passing false as the third argument. Write and flush
 * calls go straight through. Close ends the stream and then returns the resource to the pool, only
 * on the first call.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.SessionException;
import com.elrorio.util.IOTools;
import com.elrorio.util.resources.ResourcePool;

import java.io.IOException;
import java.io.OutputStream;

public final class RemoteFile$ResourceOutputStream extends OutputStream {

    private final FileTransferResource resource;
    private final OutputStream out;
    private final ResourcePool pool;
    /**
     * Guards close so that a second call neither closes the stream again nor releases the resource
     * twice.
     */
    private boolean closed;

    public RemoteFile$ResourceOutputStream(FileTransferResource resource, String name, long position, ResourcePool pool) throws SessionException {
        this.resource = resource;
        this.out = this.resource.asTransfer().openOutputStream(name, position, false);
        this.pool = pool;
    }

    public void close() {
        if (closed) {
            return;
        }
        // The stream is closed before release, so the resource is not returned with this upload
        // still open.
        IOTools.close(out);
        pool.release(resource);
        closed = true;
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void write(int b) throws IOException {
        out.write(b);
    }

    public void write(byte[] b) throws IOException {
        out.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }
}
