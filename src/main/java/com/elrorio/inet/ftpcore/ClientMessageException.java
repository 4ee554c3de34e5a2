/*
 * A ClientException subtype that only forwards its message and optional cause to the parent
 * constructors.
 */
package com.elrorio.inet.ftpcore;

public class ClientMessageException extends ClientException {
    public ClientMessageException(String msg) {
        super(msg);
    }

    public ClientMessageException(String msg, Exception cause) {
        super(msg, cause);
    }
}
