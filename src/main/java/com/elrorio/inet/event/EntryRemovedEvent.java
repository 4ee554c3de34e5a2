package com.elrorio.inet.event;

/**
 * A remote file or directory was removed.
 */
public class EntryRemovedEvent extends ClientEvent {
    private final String name;
    private final String parent;

    public EntryRemovedEvent(Object source, String name, String parent) {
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
        listener.onEntryRemoved(this);
    }
}
