package com.elrorio.inet.mft.management.server;

/**
 * No domain has the name a management message gives.
 */
public class DomainNotFoundException extends Exception {

    public DomainNotFoundException(String name) {
        super(name);
    }
}
