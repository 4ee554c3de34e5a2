package com.elrorio.inet.event;

/**
 * The remote working directory has changed.
 */
public class DirectoryChangedEvent extends ClientEvent {
    private final String directory;

    public DirectoryChangedEvent(Object source, String directory) {
        super(source);
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    public void dispatch(ClientListener listener) {
        listener.onDirectoryChanged(this);
    }
}
