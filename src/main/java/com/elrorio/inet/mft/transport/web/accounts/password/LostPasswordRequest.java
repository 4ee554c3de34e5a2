/*
 * Event that carries a lost-password request from the controller to its bound handler: domain,
 * account, link scheme, host and port, and expiration date, with each reference checked by Assert
 * in the constructor. fire runs every handler through accept, requires that one marked the event
 * handled, then rethrows any exception a handler stored with setError. setError marks the event
 * handled too, so a failing handler still passes assertHandled and its error reaches the caller.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventHandler;

import java.util.Date;

public class LostPasswordRequest extends AbstractEvent {

    private final Domain domain;

    private final Account account;

    private final String scheme;

    private final String host;

    private final int port;

    /**
     * Set only through setError; still null after fire means no handler reported a failure.
     */
    private Exception error;

    private Date expirationDate;

    public LostPasswordRequest(Domain domain, Account account, String scheme, String host, int port, Date expirationDate) {
        super(domain);
        // The static toggle read from ResetPasswordRequest decides, once the fields are set,
        // whether the shared AbstractEvent.toggled flag is flipped.
        int toggle = ResetPasswordRequest.toggle;

        Assert.notNull(domain);
        this.domain = domain;

        Assert.notNull(account);
        this.account = account;

        Assert.isValidString(scheme);
        this.scheme = scheme;

        Assert.isValidString(host);
        this.host = host;

        this.port = port;

        Assert.notNull(expirationDate);
        this.expirationDate = expirationDate;
        if (toggle != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    public Domain getDomain() {
        return domain;
    }

    public Account getAccount() {
        return account;
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public void setError(Exception error) {
        Assert.notNull(error);
        this.error = error;

        setHandled();
    }

    public LostPasswordRequest fire() throws Exception {
        iterateHandlers();
        assertHandled();

        if (error != null) {
            throw error;
        }

        return this;
    }

    /**
     * Casts each handler to Handler, so a handler of another kind bound for this event would throw
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(LostPasswordRequest request);
    }
}
