package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.AbstractHandledEvent;
import com.elrorio.util.event.EventHandler;

/**
 * An event fired on a session to request the next outgoing message id.
 */
public class GetIdRequest extends AbstractHandledEvent {

    private Long id;

    public static int idRequestCount;

    public GetIdRequest(ClientSessionContext session) {
        super(session);
    }

    /**
     * returns the id set by the handler of this request
     *
     * @return long The id.
     */
    public long getId() {
        return id.longValue();
    }

    /**
     * Sets the id and marks the request as handled.
     *
     * @param newId The new id to set
     */

    public void setId(long newId) {
        id = new Long(newId);
        setHandled();
    }

    public GetIdRequest fire() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler target) {
        ((GetIdRequest$Handler) target).handle(this);
    }
}
