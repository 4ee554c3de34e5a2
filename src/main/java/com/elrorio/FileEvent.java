/*
 * Carries a source and a destination path for a file operation and passes itself to a handler's
 * onFile callback; a null handler is skipped.
 */
package com.elrorio;

public class FileEvent extends BaseFileEvent {
    private String fromPath;
    private String toPath;

    public FileEvent(Object who, String fromPath, String toPath) {
        super(who);
        this.fromPath = fromPath;
        this.toPath = toPath;
    }

    public void dispatch(EventHandler2 sink) {
        if (sink != null) sink.onFile(this);
    }

    public String getFromPath() {
        return fromPath;
    }

    public String getToPath() {
        return toPath;
    }
}
