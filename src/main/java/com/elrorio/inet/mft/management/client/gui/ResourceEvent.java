/*
 * Event that asks handlers to supply a ResourceInfo for a ResourceDescriptor. dispatch runs the
 * handlers and then calls assertHandled, which checks that one of them called setResult, so a
 * caller that gets the event back from dispatch can read getResult. Handlers receive it through
 * TemplateEventHandler.onTemplateEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourceEvent extends AbstractEvent
{
    private final ResourceDescriptor descriptor;

    private ResourceInfo result;

    public ResourceEvent(EventContext eventcontext, ResourceDescriptor resourcedescriptor)
    {
        super(eventcontext);
        Assert.notNull(resourcedescriptor);
        descriptor = resourcedescriptor;
    }

    public ResourceDescriptor getDescriptor()
    {
        return descriptor;
    }

    public ResourceInfo getResult()
    {
        return result;
    }

    /**
     * Setting a result is what marks the event handled; a null result is rejected.
     */
    public void setResult(ResourceInfo resourceinfo)
    {
        Assert.notNull(resourceinfo);
        result = resourceinfo;
        setHandled();
    }

    public ResourceEvent dispatch() throws HandleException
    {
        iterateHandlers();
        // Left to assertHandled to decide what happens when no handler set a result.
        assertHandled();
        return this;
    }

    /**
     * Casts without a check, so a bound handler of another type throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventhandler)
    {
        ((TemplateEventHandler) eventhandler).onTemplateEvent(this);
    }
}
