package com.elrorio.inet.event;

/**
 * A remote directory was created.
 */
public class DirectoryCreatedEvent extends ClientEvent {
    private final String name;
    private final String parent;

    public DirectoryCreatedEvent(Object source, String name, String parent) {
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
        listener.onDirectoryCreated(this);
    }
}
