package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.event.EventHandler;

public interface EmailFileAllowedRequest$Handler extends EventHandler {
    void handle(EmailFileAllowedRequest request);
}
