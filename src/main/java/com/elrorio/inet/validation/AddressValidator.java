package com.elrorio.inet.validation;

import java.net.InetAddress;

/**
 * Decides whether a server may be trusted: its address and the key it presented.
 */
public interface AddressValidator {

    boolean isAllowed(InetAddress address, byte[] data);
}
