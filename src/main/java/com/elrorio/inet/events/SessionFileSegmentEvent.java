package com.elrorio.inet.events;

import java.util.EventObject;

/**
 * A segment of a file of a session.
 */
public class SessionFileSegmentEvent extends EventObject {
    private final String fileName;
    private final String path;
    private final long offset;
    private final long length;

    public SessionFileSegmentEvent(Object source, String fileName, String path, long offset, long length) {
        super(source);
        this.fileName = fileName;
        this.path = path;
        this.offset = offset;
        this.length = length;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }
}
