package com.elrorio.inet.mft.management.client.util;

/** A line of the users file that cannot be turned into an account. */
class ImportUsersCommand$ParseException extends Exception {

    ImportUsersCommand$ParseException(String message) {
        super(message);
    }

    ImportUsersCommand$ParseException(Throwable cause) {
        super(cause);
    }
}
