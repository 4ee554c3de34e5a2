/*
 * Holds the same connection fields as ConnectionInfoEvent and is delivered to
 * ValueEventHandler.onErrorEvent. A handler reports a failure by calling setError, which records
 * it and marks the event handled. dispatch then rethrows that Throwable to its caller instead of
 * returning.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.common.UriBuilder;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ErrorEvent2 extends AbstractEvent {
    //region Fields
    private final String sessionId;
    private final String clientName;
    private final String remoteHost;
    private final String remotePath;
    /**
     * Null until setError is called; a non-null value means dispatch will throw it.
     */
    private Throwable error;
    private static boolean debugFlag;
    //endregion

    //region Constructors
    public ErrorEvent2(UriBuilder builder) {
        // The builder's path, host, user info and fragment become session id, client name, remote
        // host and remote path, in that order.
        this(builder.getContext(), builder.getPath(), builder.getHost(), builder.getUserInfo(), builder.getFragment());
    }

    public ErrorEvent2(EventContext context, String sessionId, String clientName, String remoteHost, String remotePath) {
        super(context);
        boolean debug = debugFlag;
        Assert.notNull(sessionId);
        this.sessionId = sessionId;
        Assert.isValidString(clientName);
        this.clientName = clientName;
        Assert.notNull(remoteHost);
        this.remoteHost = remoteHost;
        Assert.notNull(remotePath);
        this.remotePath = remotePath;
        // invert the shared flag whenever the base event flag is set
        if( AbstractEvent.toggled ) {
            debugFlag = !debug;
        }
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

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        // Null is rejected, so a handled event with a null error can only come from setHandled,
        // which dispatch treats as success.
        Assert.notNull(error);
        this.error = error;
        this.setHandled();
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }
    //endregion

    //region Methods
    public ErrorEvent2 dispatch() throws Throwable {
        iterateHandlers();
        assertHandled();

        // Example: a handler calls setError(new IOException()). assertHandled passes because
        // setError marked the event handled, and the IOException is then thrown here.
        if( error != null )
            throw error;
        return this;
    }
    //endregion

    //region Overrides of AbstractEvent
    @Override
    protected void accept(EventHandler handler) {
        ((ValueEventHandler) handler).onErrorEvent(this);
    }
    //endregion
}
