/*
 * Callback contract for handlers that receive typed, named events and act on the type and name
 * they carry.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface AuthenticationEventHandler extends EventHandler {

    void handle(TypedNamedEvent typedNamedEvent);

}
