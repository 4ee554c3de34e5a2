/*
 * Base for events whose context is a Domain: getDomainContext casts the stored EventContext to
 * Domain, so a context of any other type fails with ClassCastException.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

public abstract class AbstractDomainContextEvent extends AbstractEvent {

    protected AbstractDomainContextEvent(EventContext context) {
        super(context);
    }

    public Domain getDomainContext() {
        return (Domain) context;
    }

}
