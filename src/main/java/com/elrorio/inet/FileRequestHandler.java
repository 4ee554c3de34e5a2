package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link FileRequest}s, the requests to open a file.
 */
public interface FileRequestHandler extends EventHandler {

    void handleFileRequest(FileRequest request);
}
