/*
 * Counterpart of the available informer, used at shutdown. evaluate hands each domain context to
 * onDomainUnavailable with the owning service, so actualStop can walk the tracked set and report
 * every domain as gone.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryProcedure;

public class DomainEventService$UnavailableInformer extends UnaryProcedure<EventContext> {

    final DomainEventService service;

    public DomainEventService$UnavailableInformer(DomainEventService service) {
        this.service = service;
    }

    public void evaluate(EventContext context) {
        ((DomainEventService$Listener) DomainEventService.unavailableListener(service)).onDomainUnavailable(service, context);
    }
}
