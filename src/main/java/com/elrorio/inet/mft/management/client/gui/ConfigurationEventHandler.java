/*
 * Declares a handler contract for LoginEvent that extends the library's EventHandler type.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ConfigurationEventHandler extends EventHandler {
    void handleEvent(LoginEvent event);
}
