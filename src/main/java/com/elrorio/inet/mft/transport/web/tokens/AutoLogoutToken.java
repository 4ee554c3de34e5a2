package com.elrorio.inet.mft.transport.web.tokens;

/**
 * The domain's automatic sign-out for the pages: after how long without use the page signs the
 * user out, and how long the warning before it may be answered.
 */
public class AutoLogoutToken implements Token {

    private final long timeout;
    private final long cancelTimeout;

    public AutoLogoutToken(long timeout, long cancelTimeout) {
        this.timeout = timeout;
        this.cancelTimeout = cancelTimeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public long getCancelTimeout() {
        return cancelTimeout;
    }
}
