/*
 * Callback contract for handlers that receive a DescriptorDomainEvent through the shared event
 * framework.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface DescriptorDomainEventHandler extends EventHandler {

    //
    // business methods
    //

    void handleDescriptorDomainEvent(DescriptorDomainEvent event);

}
