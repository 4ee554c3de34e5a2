/*
 * Event that carries a non-null NamedEvent for a session context. accept casts the handler to
 * ObjectEventHandler, so a handler of any other type causes a ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ObjectEvent extends ContextEvent2 {

    private final NamedEvent payload;


    public ObjectEvent(ClientSessionContext context, NamedEvent payload) {
        super(context);
        Assert.notNull(payload);
        this.payload = payload;
    }


    public NamedEvent getNamedEvent() {
        return payload;
    }


    protected void accept(EventHandler h) {
        ((ObjectEventHandler) h).handle(this);
    }
}
