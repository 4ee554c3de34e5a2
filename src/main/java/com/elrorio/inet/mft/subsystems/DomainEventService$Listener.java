/*
 * Callback contract for DomainEventService. Each method receives the notifying service and the
 * domain's event context when that domain becomes available, becomes unavailable, or is destroyed.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.event.EventContext;

/**
 * Events listener for the domain event service.
 */
public interface DomainEventService$Listener {

    public void onDomainAvailable(DomainEventService service, EventContext eventContext);

    public void onDomainUnavailable(DomainEventService service, EventContext eventContext);

    public void onDomainDestroyed(DomainEventService service, EventContext eventContext);
}
