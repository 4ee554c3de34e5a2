package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler that sets a session up for the protocol version of a {@link ContextEvent3}.
 */
public interface SessionInitHandler extends EventHandler {

    void initSession(ContextEvent3 event);
}
