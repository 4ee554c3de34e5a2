/*
 * Event bound to a ClientSessionContext; when dispatched, it casts each handler to
 * StatusEventHandler4 and calls handle2 with itself.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class ConnectionEvent3 extends ContextEvent2 {

    public ConnectionEvent3(final ClientSessionContext context) {
        super(context);
    }

    @Override
    protected void accept(final EventHandler handler) {
        ((StatusEventHandler4)handler).handle2(this);
    }
}
