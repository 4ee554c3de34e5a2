/*
 * Event fired by DirectoryMonitorRunner once for each path a scan reports as added. It carries the
 * monitor and the file, and accept casts handlers to DirectoryMonitorFileAddedEventHandler.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.io.File;

public class DirectoryMonitorFileAddedEvent extends AbstractDirectoryMonitorEvent {

    private final File file;

    public DirectoryMonitorFileAddedEvent(EventContext context, DirectoryMonitor eventSource, File file) {
        super(context,eventSource);
        Assert.notNull(file);
        this.file = file;
    }

    public String getName() {
        return this.file.getName();
    }

    /**
     * Returns the absolute path as a String, not the File itself; getName gives only the last path
     * element.
     */
    public String getFile() {
        return this.file.getAbsolutePath();
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((DirectoryMonitorFileAddedEventHandler)eventHandler).handle(this);
    }

}
