package com.elrorio.inet.mft.management.descriptors;

/**
 * The idle time after which a web session is logged out, and the grace period the user has to cancel it.
 */
public class AutoLogoutTimeout {

    private long value;
    private long cancelTimeout;

    public AutoLogoutTimeout(long value, long cancelTimeout) {
        this.value = value;
        this.cancelTimeout = cancelTimeout;
    }

    public AutoLogoutTimeout() {
    }

    public long getValue() {
        return value;
    }

    public long getCancelTimeout() {
        return cancelTimeout;
    }
}
