package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DataSecurityListener extends EventHandler {
    void handle(DataSecurityEvent text2Event);
}
