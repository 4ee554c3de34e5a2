package com.elrorio.inet.events;

import java.util.EventObject;

/**
 * A file entry of a session: its kind, size and time.
 */
public class SessionFileEntryEvent extends EventObject {
    private final String fileName;
    private final String path;
    private final int localPath;
    private final long size;
    private final long time;

    public SessionFileEntryEvent(Object source, String fileName, String path, int localPath, long size, long time) {
        super(source);
        this.fileName = fileName;
        this.path = path;
        this.localPath = localPath;
        this.size = size;
        this.time = time;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public int getLocalPath() {
        return localPath;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }
}
