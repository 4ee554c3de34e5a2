package com.elrorio.inet.event;

/**
 * A file was deleted.
 */
public class FileDeletedEvent extends ClientEvent {
    private final String name;
    private final String parent;

    public FileDeletedEvent(Object source, String name, String parent) {
        super(source);
        this.name = name;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public String getParent() {
        return parent;
    }

    public void dispatch(ClientListener listener) {
        listener.onFileDeleted(this);
    }
}
