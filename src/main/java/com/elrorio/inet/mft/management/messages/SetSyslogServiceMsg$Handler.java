package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link SetSyslogServiceMsg}. */
public interface SetSyslogServiceMsg$Handler extends EventHandler {
    void handle(SetSyslogServiceMsg msg);
}
