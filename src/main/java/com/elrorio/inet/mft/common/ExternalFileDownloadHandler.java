package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface ExternalFileDownloadHandler extends EventHandler {
    void handle(ExternalFileDownloadEvent event);
}
