/*
 * Links each new client session to the Domain for two kinds of request. When a session payload
 * event arrives, handle registers this object on that session for ResourceRequest and
 * ConnectionRequest. Each such request is then forwarded unchanged to the shared Domain through
 * post, and any RequestException from the domain propagates back to the caller.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.ResourceRequest;
import com.elrorio.inet.ResourceRequestHandler;
import com.elrorio.inet.ftpsession.ConnectionRequest;
import com.elrorio.inet.ftpsession.ConnectionRequestHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ConfigMsgHandler implements
        com.elrorio.inet.ConnectionEventHandler3, ResourceRequestHandler,
        ConnectionRequestHandler {
    /**
     * Domain that receives every forwarded request; the constructor requires it to be non-null.
     */
    protected final Domain context;

    public ConfigMsgHandler(Domain context) {
        Assert.notNull(context);
        this.context = context;
    }

    /**
     * Must run for a session before that session's requests can reach the handlers below.
     */
    public void handle(PayloadEvent2 payloadEvent) {
        ClientSessionContext cc = payloadEvent.getPayload();
        cc.attach(this, ResourceRequest.class);
        cc.attach(this, ConnectionRequest.class);
    }

    public void handle(ResourceRequest request, EventContext ec)
            throws Request.RequestException {
        context.post(request);
    }

    public void handleConnectionRequest(ConnectionRequest request,
                                        EventContext ec) throws Request.RequestException {
        context.post(request);
    }
}
