/*
 * Factory with id 1 that returns a new UserAuthenticator, AttributesQuery or ReplyRequest on each
 * call, so no two callers share an instance.
 */
package com.elrorio.inet;

public class ProviderFactory implements ProtocolFactory2 {

    private static final int VERSION = 1;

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
