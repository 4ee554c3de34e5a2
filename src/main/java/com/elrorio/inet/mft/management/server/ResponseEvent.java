/*
 * Event that carries a Domain and lets handlers supply a result map. dispatch runs the
 * ResponseEventHandler handlers, and a handler may call setResults. setResults stores the map and
 * marks the event handled.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.HashMap;
import java.util.Map;

public class ResponseEvent extends AbstractEvent {

    //
    // fields
    //

    private final Domain server;
    /**
     * Null until setResults is called.
     */
    private Map results;

    //
    // ctor
    //

    public ResponseEvent(EventContext context, Domain server) {
        super(context);
        Assert.notNull(server);
        this.server = server;
    }


    //
    // getters and setters
    //

    public Domain getServer() {
        return server;
    }

    public Map getResults() {
        // With no results set, each call returns a new empty HashMap that is never stored, so
        // anything written into it is lost.
        return null != results ? results : new HashMap();
    }

    //
    // business methods
    //

    public void setResults(Map results) {
        Assert.notNull(results);
        this.results = results;
        // Marking the event handled after storing the map means a handled event has non-null
        // results.
        setHandled();
    }

    public ResponseEvent dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ResponseEventHandler)eventHandler).handle(this);
    }
}
