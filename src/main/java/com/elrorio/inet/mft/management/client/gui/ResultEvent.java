/*
 * Event that carries a name out to its handlers and brings a string result back. fire passes the
 * event to each handler. A handler answers through setResult, which also marks the event handled.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ResultEvent extends AbstractEvent {

    private final String name;
    /**
     * Stays null until a handler calls setResult, so getResult returns null when no handler
     * answered.
     */
    private String result;

    public ResultEvent(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    /**
     * Returns this so the caller can chain getResult onto fire.
     */
    public ResultEvent fire() {
        iterateHandlers();
        return this;
    }

    /**
     * Each handler is cast to DescriptorEventHandler, so any handler of another type throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((DescriptorEventHandler)handler).handleDescriptorEvent(this);
    }

}
