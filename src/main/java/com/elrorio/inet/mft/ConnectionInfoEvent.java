/*
 * Immutable record of a connection's session id, client name, remote host and remote path,
 * delivered to handlers as ConfigEventHandler.onConnectionInfoEvent. dispatch iterates the
 * handlers and then requires that one of them called setHandled.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.common.UriBuilder;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ConnectionInfoEvent extends AbstractEvent {
    //region Fields
    private final String sessionId;
    private final String clientName;
    private final String remoteHost;
    private final String remotePath;
    //endregion

    //region Constructors
    public ConnectionInfoEvent(UriBuilder builder) {
        // Fills the fields by position from the builder: path becomes sessionId, host becomes
        // clientName, user info becomes remoteHost and fragment becomes remotePath, so the builder
        // must carry all four.
        this(builder.getContext(), builder.getPath(), builder.getHost(), builder.getUserInfo(), builder.getFragment());
    }

    public ConnectionInfoEvent(EventContext context, String sessionId, String clientName, String remoteHost, String remotePath) {
        super(context);
        Assert.notNull(sessionId);
        this.sessionId = sessionId;
        // The client name goes through isValidString, while the other three fields only go through
        // notNull.
        Assert.isValidString(clientName);
        this.clientName = clientName;
        Assert.notNull(remoteHost);
        this.remoteHost = remoteHost;
        Assert.notNull(remotePath);
        this.remotePath = remotePath;
    }
    //endregion

    //region Accessors
    public String getSessionId() {
        return sessionId;
    }

    public String getClientName() {
        return clientName;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public String getRemotePath() {
        return remotePath;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }
    //endregion

    //region Methods
    public ConnectionInfoEvent dispatch() throws HandleException {
        // After every handler has run, assertHandled may raise HandleException; otherwise the
        // event is returned for chaining.
        iterateHandlers();
        assertHandled();
        return this;
    }
    //endregion

    //region Overrides of AbstractEvent
    @Override
    protected void accept(EventHandler handler) {
        ((ConfigEventHandler) handler).onConnectionInfoEvent(this);
    }
    //endregion
}
