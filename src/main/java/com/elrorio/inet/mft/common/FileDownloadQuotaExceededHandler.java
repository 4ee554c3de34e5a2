package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface FileDownloadQuotaExceededHandler extends EventHandler {
    void handle(FileDownloadQuotaExceededEvent event);
}
