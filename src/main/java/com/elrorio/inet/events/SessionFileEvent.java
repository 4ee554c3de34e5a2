package com.elrorio.inet.events;

import java.util.EventObject;

/**
 * A file of a session.
 */
public class SessionFileEvent extends EventObject {
    private final String fileName;
    private final String path;

    public SessionFileEvent(Object source, String fileName, String path) {
        super(source);
        this.fileName = fileName;
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }
}
