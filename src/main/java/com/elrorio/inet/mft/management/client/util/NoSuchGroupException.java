package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;

/** The named group does not exist on the server. */
public class NoSuchGroupException extends ManagerException {

    public NoSuchGroupException(String message) {
        super(message);
    }
}
