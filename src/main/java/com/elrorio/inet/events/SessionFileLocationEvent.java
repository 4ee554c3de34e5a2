package com.elrorio.inet.events;

import java.util.EventObject;

/**
 * A file of a session and its local path.
 */
public class SessionFileLocationEvent extends EventObject {
    private final String fileName;
    private final String path;
    private final String localPath;

    public SessionFileLocationEvent(Object source, String fileName, String path, String localPath) {
        super(source);
        this.fileName = fileName;
        this.path = path;
        this.localPath = localPath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public String getLocalPath() {
        return localPath;
    }
}
