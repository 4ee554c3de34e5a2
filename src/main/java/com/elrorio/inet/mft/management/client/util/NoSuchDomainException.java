package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;

/** The named domain does not exist on the server. */
public class NoSuchDomainException extends ManagerException {

    public NoSuchDomainException(String message) {
        super(message);
    }
}
