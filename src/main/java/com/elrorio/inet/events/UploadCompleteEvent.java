package com.elrorio.inet.events;

import com.elrorio.inet.event.ClientEvent;
import com.elrorio.inet.event.ClientListener;

/**
 * A file transfer client has completed an upload.
 */
public class UploadCompleteEvent extends ClientEvent {
    private final String fileName;
    private final String path;
    private final long size;
    private final long time;

    public UploadCompleteEvent(Object source, String fileName, String path, long size, long time) {
        super(source);
        this.fileName = fileName;
        this.path = path;
        this.size = size;
        this.time = time;
    }

    public String getFileName() {
        return fileName;
    }

    /** The remote directory. */
    public String getPath() {
        return path;
    }

    /** The bytes transferred. */
    public long getSize() {
        return size;
    }

    /** The milliseconds the transfer took. */
    public long getTime() {
        return time;
    }

    public void dispatch(ClientListener listener) {
        listener.onUploadComplete(this);
    }
}
