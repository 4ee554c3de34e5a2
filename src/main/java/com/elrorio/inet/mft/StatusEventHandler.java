/*
 * Callback contract taking ServiceDescriptorRequest objects through a single handle method.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler extends EventHandler {
    void handle(ServiceDescriptorRequest request);
}
