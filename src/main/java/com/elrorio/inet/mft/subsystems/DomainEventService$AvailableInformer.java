/*
 * Adapts the service's listener to a one-argument procedure. evaluate passes each domain context
 * it receives, together with the owning service, to onDomainAvailable, so Algorithms.forEach can
 * announce every tracked domain.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryProcedure;

public class DomainEventService$AvailableInformer extends UnaryProcedure<EventContext> {

    final DomainEventService service;

    public DomainEventService$AvailableInformer(DomainEventService service) {
        this.service = service;
    }

    public void evaluate(EventContext context) {
        ((DomainEventService$Listener) DomainEventService.availableListener(service)).onDomainAvailable(service, context);
    }
}
