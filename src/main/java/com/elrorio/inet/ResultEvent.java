package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Handled event that carries a result set by a handler.
 */
public class ResultEvent extends AbstractHandledEvent {

    private final AutoUnbindHandler request;
    private byte[] result;

    /**
     * @param context the enclosing context
     * @param request the request handler
     */
    public ResultEvent(ClientSessionContext context, AutoUnbindHandler request) {
        super(context);
        this.request = request;
    }

    /**
     * @return the request handler
     */
    public AutoUnbindHandler getRequest() {
        return request;
    }

    /**
     * @return the result
     */
    public byte[] getResult() {
        return result;
    }

    /**
     * @param result the result
     */
    public void setResult(byte[] result) {
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    /**
     * Delivers this event to the registered callback handlers.
     * @return this event
     * @throws HandleException if the event is not handled
     */
    public ResultEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ResultEventHandler) handler).onResult(this);
    }

    
}
