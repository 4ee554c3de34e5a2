package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles {@link BinaryCommand} messages of a session.
 */
public interface SessionListener extends EventHandler {

    void handleBinaryCommand(BinaryCommand command);
}
