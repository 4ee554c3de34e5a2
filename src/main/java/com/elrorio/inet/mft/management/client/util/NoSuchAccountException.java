package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;

/** The named account does not exist on the server. */
public class NoSuchAccountException extends ManagerException {

    public NoSuchAccountException(String message) {
        super(message);
    }
}
