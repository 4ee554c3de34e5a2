package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface PgpKeystoreHandler extends EventHandler {
    void handle(PgpKeystoreEvent event);
}
