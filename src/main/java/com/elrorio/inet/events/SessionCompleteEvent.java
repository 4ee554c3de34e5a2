package com.elrorio.inet.events;

import java.util.EventObject;

/**
 * A completed transfer of a session's file.
 */
public class SessionCompleteEvent extends EventObject {
    private final String fileName;
    private final String path;
    private final long size;
    private final long time;

    public SessionCompleteEvent(Object source, String fileName, String path, long size, long time) {
        super(source);
        this.fileName = fileName;
        this.path = path;
        this.size = size;
        this.time = time;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }
}
