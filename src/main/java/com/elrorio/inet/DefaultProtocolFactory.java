package com.elrorio.inet;

/**
 * The processors of protocol version 3, whose status replies carry a message.
 */
public final class DefaultProtocolFactory implements ProtocolFactory2 {

    private static final int VERSION = 3;

    public int getId() {
        return VERSION;
    }

    public UserAuthenticator getReader() {
        return new ExceptionResultFactory();
    }

    public AttributesQuery getWriter() {
        return new ErrorWrapper();
    }

    public ReplyRequest getHandler() {
        return new ResponseChecker();
    }
}
