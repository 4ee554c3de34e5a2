/*
 * Callback contract for handlers that receive ClassListEvent2 events through handleAuth.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface AuthEventHandler extends EventHandler {

    public void handleAuth(ClassListEvent2 event);

}
