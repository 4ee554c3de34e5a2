package com.elrorio.inet;

/**
 * The processors of protocol version 2: those of version 1.
 */
public final class ProviderFactory2 implements ProtocolFactory2 {

    private static final int VERSION = 2;

    public int getId() {
        return VERSION;
    }

    public UserAuthenticator getReader() {
        return new UserAuthenticator();
    }

    public AttributesQuery getWriter() {
        return new AttributesQuery();
    }

    public ReplyRequest getHandler() {
        return new ReplyRequest();
    }
}
