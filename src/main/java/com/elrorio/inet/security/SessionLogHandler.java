package com.elrorio.inet.security;

import com.elrorio.inet.validation.AddressValidator;

import java.net.InetAddress;

/**
 * Accepts every server and keeps what the last one showed.
 */
public class SessionLogHandler implements AddressValidator {
    private volatile SessionInfo sessionInfo;

    public boolean isAllowed(InetAddress address, byte[] data) {
        sessionInfo = new SessionInfo(address.getHostAddress(), data);
        return true;
    }

    /** The last server seen, or null. */
    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }
}
