package com.elrorio.inet.security;

/**
 * What a server showed when a session was opened: its address and its host key.
 */
public class SessionInfo {
    private final String address;
    private final byte[] hostKey;

    public SessionInfo(String address, byte[] hostKey) {
        this.address = address;
        this.hostKey = hostKey.clone();
    }

    public String getAddress() {
        return address;
    }

    public byte[] getHostKey() {
        return hostKey.clone();
    }
}
