package com.elrorio.inet.events;

import java.util.EventObject;

/**
 * A folder of a session.
 */
public class SessionFolderEvent extends EventObject {
    private final String folderName;
    private final String path;

    public SessionFolderEvent(Object source, String folderName, String path) {
        super(source);
        this.folderName = folderName;
        this.path = path;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getPath() {
        return path;
    }
}
