package com.elrorio.inet.mft.transport.web.context;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * The web application's context on a given event context (the server's).
 */
public class WebApplicationContextImpl implements WebApplicationContext {

    private final EventContext applicationContext;

    public WebApplicationContextImpl(EventContext applicationContext) {
        Assert.notNull(applicationContext);
        this.applicationContext = applicationContext;
    }

    public EventContext getApplicationContext() {
        return applicationContext;
    }
}
