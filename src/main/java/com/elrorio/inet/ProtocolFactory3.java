/*
 * Factory with id 4 that returns a new FirstNameHandler, AttributesReplyProcessor or
 * StatusCodeResponse on every call to its three getters.
 */
package com.elrorio.inet;

public final class ProtocolFactory3 implements ProtocolFactory2 {
    private static final int VERSION = 4;
    
    public int getId() {
        return VERSION;
    }

    public UserAuthenticator getReader() {
        return new FirstNameHandler();
    }

    public AttributesQuery getWriter() {
        return new AttributesReplyProcessor();
    }

    public ReplyRequest getHandler() {
        return new StatusCodeResponse();
    }
}
