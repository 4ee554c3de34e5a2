/*
 * Stand-in for the WebDAV client library (org.apache.webdav.lib, whose served version lacks it): the
 * progress of one transfer.
 */
package org.apache.webdav.lib;

import java.util.EventObject;

/**
 * How many bytes of a file a transfer has moved, of how many.
 */
public class WebdavProgressEvent extends EventObject {

    private final String fileName;
    private final long bytes;
    private final long totalBytes;

    public WebdavProgressEvent(Object source, String fileName, long bytes, long totalBytes) {
        super(source);
        this.fileName = fileName;
        this.bytes = bytes;
        this.totalBytes = totalBytes;
    }

    public String getFileName() {
        return fileName;
    }

    public long getBytes() {
        return bytes;
    }

    /**
     * The size of the whole file, or -1 where the server did not say.
     */
    public long getTotalBytes() {
        return totalBytes;
    }
}
