/*
 * Callback type that DeleteServiceMessage.accept casts its handler to before calling handle.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface DeleteServiceMessage$Handler extends EventHandler {
    void handle(DeleteServiceMessage event);
}
