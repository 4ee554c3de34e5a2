package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Event dispatched to obtain a {@link FileSystem}. A handler supplies the
 * file system through {@link #setFileSystem(FileSystem)}, which marks the
 * event as handled.
 *
 */
public class FileSystemEvent extends AbstractEvent {
    //-- Members -------------------------------------------------------------

    private FileSystem fileSystem;

    //-- Constructors --------------------------------------------------------

    public FileSystemEvent(EventContext context) {
        super(context);
    }

    //-- FileSystemEvent Interface --------------------------------------------

    /**
     * Returns the file system assigned to this event.
     *
     * @return The file system assigned to this event.
     */
    public FileSystem getFileSystem() {
        return fileSystem;
    }

    /**
     * Sets the file system for this event and marks it as handled.
     *
     * @param fileSystem The file system to assign.
     */
    public void setFileSystem(FileSystem fileSystem) {
        Assert.notNull(fileSystem);
        this.fileSystem = fileSystem;
        setHandled();
    }

    /**
     * Dispatches this event to any interested handlers and returns this
     * event.
     *
     * @return This event.
     * @throws HandleException if an error occurred during event dispatching.
     */
    public FileSystemEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    //-- AbstractEvent Interface -----------------------------------------------

    protected void accept(EventHandler handler) {
        ((FileSystemEventHandler)handler).onFileSystem(this);
    }
}
