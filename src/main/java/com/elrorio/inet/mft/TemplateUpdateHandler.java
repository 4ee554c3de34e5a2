package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface TemplateUpdateHandler extends EventHandler {
    void handle(ExceptionRequest event);
}
