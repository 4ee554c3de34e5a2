/*
 * An event in a session context that holds a non-null Message request. When it is dispatched, it
 * calls onProgress on a handler that must be a ProgressEventHandler3.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * @see ProgressEventHandler3
 */
public class RequestEvent2 extends ContextEvent2 {

    private final Message request;

    public RequestEvent2(ClientSessionContext context, Message request) {
        super(context);

        Assert.notNull(request);

        this.request = request;
    }

    /**
     * Returns the request.
     *
     * @return the request
     */
    public Message getRequest() {
        return request;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ProgressEventHandler3) handler).onProgress(this);
    }
}
