package com.elrorio.inet.event;

/**
 * A remote file was renamed.
 */
public class RenamedEvent extends ClientEvent {
    private final String from;
    private final String target;
    private final String directory;

    public RenamedEvent(Object source, String from, String target, String directory) {
        super(source);
        this.from = from;
        this.target = target;
        this.directory = directory;
    }

    public String getFrom() {
        return from;
    }

    public String getTarget() {
        return target;
    }

    public String getDirectory() {
        return directory;
    }

    public void dispatch(ClientListener listener) {
        listener.onRenamed(this);
    }
}
