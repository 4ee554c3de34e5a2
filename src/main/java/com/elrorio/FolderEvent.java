/*
 * Carries a source and a destination path for a folder operation and delivers itself to a
 * handler's onFolder callback, doing nothing for a null handler.
 */
package com.elrorio;

public class FolderEvent extends BaseFileEvent {
    private String fromPath;
    private String toPath;

    public FolderEvent(Object who, String fromPath, String toPath) {
        super(who);
        this.fromPath = fromPath;
        this.toPath = toPath;
    }

    public void dispatch(EventHandler2 sink) {
        if (sink != null) sink.onFolder(this);
    }

    public String getFromPath() {
        return fromPath;
    }

    public String getToPath() {
        return toPath;
    }
}
