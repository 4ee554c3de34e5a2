/*
 * Callback contract receiving AccountTemplateEvent instances through onSessionEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler2 extends EventHandler {
    void onSessionEvent(AccountTemplateEvent source);
}
