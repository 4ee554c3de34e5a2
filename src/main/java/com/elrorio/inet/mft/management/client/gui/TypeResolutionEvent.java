/*
 * Asks the event's handlers to supply an AbstractActionPanel for a non-null source and target
 * class pair. setResult stores a non-null panel and marks the event handled. dispatch goes through
 * the handlers, then asserts that one of them handled the event, and returns the event so the
 * caller can read getResult. accept casts each handler to PanelStateHandler, so any other handler
 * type throws ClassCastException.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class TypeResolutionEvent extends AbstractEvent {
    private final Class sourceClass;
    private final Class targetClass;
    private AbstractActionPanel result;

    public TypeResolutionEvent(EventContext context, Class source, Class target) {
        super(context);

        Assert.notNull(source);
        this.sourceClass = source;
        Assert.notNull(target);
        this.targetClass = target;
    }

    public Class getSourceClass() {
        return sourceClass;
    }

    public Class getTargetClass() {
        return targetClass;
    }

    public AbstractActionPanel getResult() {
        return result;
    }

    public void setResult(AbstractActionPanel result) {
        Assert.notNull(result);
        this.result = result;

        setHandled();
    }

    public TypeResolutionEvent dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((PanelStateHandler)handler).onPanelEvent(this);
    }
}
