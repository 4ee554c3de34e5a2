package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface FileUploadQuotaExceededHandler extends EventHandler {
    void handle(FileUploadQuotaExceededEvent event);
}
