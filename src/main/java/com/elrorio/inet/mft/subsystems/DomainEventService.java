/*
 * Keeps a set of domain contexts and relays changes in it to the listener inherited as context.
 * Starting asks the event context for the existing domains, announces each one as available, and
 * only then binds for live domain events. Stopping unbinds first, then reports each tracked domain
 * as unavailable and empties the set. The two event handlers are synchronized; they update the set
 * and notify the listener. A destruction produces an unavailable call followed by a destroyed
 * call.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainsQueryEvent;
import com.elrorio.inet.mft.common.DomainDestroyedHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.server.ServiceStateEvent;
import com.elrorio.inet.mft.management.server.DomainEventHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;

import java.util.Set;

/**
 * Informs listeners about availability of domains in the context.
 */
public class DomainEventService extends AbstractService<DomainEventService$Listener> implements DomainEventHandler, DomainDestroyedHandler {

    // Context
    private final EventContext eventContext;

    // State
    private final Set<EventContext> domains;
    private static final String[] decodedStrings = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public DomainEventService(EventContext context) {
        Assert.notNull(context);
        eventContext = context;

        domains = CollectionTools.newLinkedSet();
    }

    /**
     * The domain payload is itself an event context. It is added before the listener is notified,
     * and because the collection is a Set, a repeated event for the same domain notifies again
     * without adding a second entry.
     */
    public synchronized void handle(ServiceStateEvent event) {
        Domain domain = event.getPayload();
        domains.add(domain);

        context.onDomainAvailable(this, domain);
    }

    /**
     * Removing a domain that is not tracked changes nothing, but the listener is still told twice,
     * unavailable first and destroyed second, in that order.
     */
    public synchronized void handle(DomainDestroyedEvent event) {
        Domain domain = event.getDomain();
        domains.remove(domain);

        context.onDomainUnavailable(this, domain);
        context.onDomainDestroyed(this, domain);
    }

    public String toString() {
        return decodedStrings[0] +
            eventContext +
            decodedStrings[1] +
            domains +
            '}';
    }

    /**
     * Clearing first keeps a restart from carrying domains over from an earlier run. Announcing
     * before attach means the initial domains reach the listener before this service receives any
     * live domain events.
     */
    protected void actualStart() throws Exception {
        domains.clear();
        domains.addAll(CollectionTools.set(new DomainsQueryEvent(eventContext).dispatch().getDomains()));

        Algorithms.forEach(domains, new DomainEventService$AvailableInformer(this));

        attach();
    }

    /**
     * Unbinding first stops new domain events from reaching the handlers while the set is walked
     * and cleared.
     */
    protected void actualStop() {
        detach();

        Algorithms.forEach(domains, new DomainEventService$UnavailableInformer(this));
        domains.clear();
    }

    private void attach() {
        eventContext.bind(ServiceStateEvent.class, this);
        eventContext.bind(DomainDestroyedEvent.class, this);
    }

    private void detach() {
        eventContext.unbind(ServiceStateEvent.class, this);
        eventContext.unbind(DomainDestroyedEvent.class, this);
    }

    // Gives the informers access to the protected listener
    static Object availableListener(DomainEventService service) {
        return service.context;
    }

    static Object unavailableListener(DomainEventService service) {
        return service.context;
    }

    // static init
    private static char[] toXorChars(String value) {
        char[] result = value.toCharArray();
        if (result.length == 1) {
            result[0] ^= 94;
        }
        return result;
    }
    /**
     * XORs each character in place with a key picked by index modulo five: positions 0 to 4 use
     * 10, 106, 10, 109 and 94, and position 5 starts again at 10. The result is interned;
     * toXorChars applies an extra XOR with 94 only to one-character input.
     */
    private static String xorDecode(char[] strChars) {
        for (int i = 0, strCharsLength = strChars.length; i < strCharsLength; i++) {
            strChars[i] ^= DomainEventService.xorNextValue(i);
        }
        return new String(strChars).intern();
    }
    private static int xorNextValue(int i) {
        switch (i % 5) {
            case 0: return 10;
            case 1: return 106;
            case 2: return 10;
            case 3: return 109;
            default: return 94;
        }
    }
}
