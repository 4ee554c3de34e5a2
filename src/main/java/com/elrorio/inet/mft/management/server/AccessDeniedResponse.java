package com.elrorio.inet.mft.management.server;

/**
 * A service was refused because the licence or a restriction does not permit it.
 */
public class AccessDeniedResponse extends ErrorResponse {
}
