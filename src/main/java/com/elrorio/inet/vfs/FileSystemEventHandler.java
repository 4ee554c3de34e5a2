/*
 * The callback FileSystemEvent invokes; implementations answer by calling setFileSystem on the
 * event.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface FileSystemEventHandler extends EventHandler {
    //-- Runtime Behavior --------------------------------------------------------

    void onFileSystem(FileSystemEvent event);
}
