/*
 * Event that asks registered handlers to look up a password-reset challenge by its value. fire
 * runs the handlers and then asserts that the event was handled. A handler answers by calling
 * setChallenge, which stores the challenge and marks the event handled, so it must call it, even
 * with null, for the assertion in fire to pass.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class GetChallengeRequest
        extends AbstractEvent {

    private String challengeValue;
    private Challenge challenge;

    public GetChallengeRequest(EventContext context, String challengeValue) {
        super(context);

        // An invalid challenge string is rejected at construction, so handlers always receive a
        // checked value.
        Assert.isValidString(challengeValue);
        this.challengeValue = challengeValue;
    }

    public String getChallengeValue() {
        return challengeValue;
    }

    public Challenge getChallenge() {
        return challenge;
    }

    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;
        setHandled();
    }

    public GetChallengeRequest fire() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(GetChallengeRequest request);
    }
}
