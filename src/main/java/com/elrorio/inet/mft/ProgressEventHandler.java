/*
 * Callback contract receiving ServiceDescriptorStateRequest objects through handle.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface ProgressEventHandler extends EventHandler {
    void handle(ServiceDescriptorStateRequest request);
}
