/*
 * A base for requests that carry a stream position and show a capped data preview. send wraps the
 * request in a ServiceEvent and ignores any failure.
 */
package com.elrorio.inet;

public abstract class LimitedRequest extends NamedEvent {

    protected static final int MAX_PREVIEW = 10;

    protected long position;

    protected LimitedRequest(ClientSessionContext session) {
        super(session);
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void send() {
        try {
            new ServiceEvent(getSession(), this).fire();
        } catch (Exception ignore) {
        }
    }

    /**
     * Caps the preview length at MAX_PREVIEW. A length of 3 stays 3, and 42 becomes 10.
     */
    protected int limit(int length) {
        return Math.min(length, MAX_PREVIEW);
    }
}
