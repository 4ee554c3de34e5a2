/*
 * Callback for TextEvent, which ExpiringKey.execute dispatches with its key.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface KeyExpiredHandler extends EventHandler {

    void handle(TextEvent txtEvent);

}
