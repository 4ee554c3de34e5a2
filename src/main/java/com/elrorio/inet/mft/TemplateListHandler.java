package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface TemplateListHandler extends EventHandler {
    void exportLogs(DateRangeEvent event);
}
