package com.elrorio.inet.ftpcore;

public class ProtocolException extends ClientException {
    /**
     * Creates a new exception instance, using the specified error
     * <code>message</code>.
     *
     * @param message a protocol error message.
     */
    public ProtocolException(String message) {
        super(message);
    }

    public ProtocolException(String message, Exception ex) {
        super(message, ex);
    }


}
