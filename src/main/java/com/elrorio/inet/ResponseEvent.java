/*
 * Handled event that wraps a MultiplexedConnection; dispatch runs the handlers, checks that one of
 * them marked the event handled, and returns the event itself so calls can be chained.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ResponseEvent extends AbstractHandledEvent
{
    private final MultiplexedConnection response;

    public ResponseEvent(ClientSessionContext context, MultiplexedConnection response)
    {
        super(context);
        Assert.notNull(response);
        this.response = response;
    }

    public MultiplexedConnection getResponse()
    {
        return response;
    }

    @Override
    public void setHandled()
    {
        super.setHandled();
    }

    public ResponseEvent dispatch() throws HandleException
    {
        // Handlers must run before the check so that assertHandled sees any setHandled call they
        // made.
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * The cast means any handler that is not a NoticeEventHandler2 throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((NoticeEventHandler2)handler).handleNotice(this);
    }
}
