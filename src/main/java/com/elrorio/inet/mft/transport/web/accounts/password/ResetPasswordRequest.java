/*
 * Event asking the bound handler to set a new password for the account named in a Challenge. fire
 * runs the handlers, requires the event to be marked handled and rethrows any exception stored
 * through setError, which also marks it handled. The challenge must be non-null, while the new
 * password is kept as given without checks.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ResetPasswordRequest extends AbstractEvent {

    private final Challenge challenge;
    private final String newPassword;
    private Exception error;
    /**
     * Static, not per event; LostPasswordRequest's constructor reads it and flips
     * AbstractEvent.toggled when it is nonzero.
     */
    public static int toggle;

    public ResetPasswordRequest(EventContext context, Challenge challenge, String newPassword) {
        super(context);

        Assert.notNull(challenge);
        this.challenge = challenge;

        this.newPassword = newPassword;
    }

    public Challenge getChallenge() {
        return challenge;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setError(Exception error) {
        Assert.notNull(error);
        this.error = error;

        setHandled();
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Unlike LostPasswordRequest.fire this returns nothing, so a failure shows only as the thrown
     * exception.
     */
    public void fire() throws Exception {
        iterateHandlers();
        assertHandled();

        if (error != null) {
            throw error;
        }
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(ResetPasswordRequest request);
    }
}
