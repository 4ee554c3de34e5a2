package com.elrorio.inet.mft.transport.web.context;

import com.elrorio.util.event.EventContext;

/**
 * What the server hands the web application: its event context, through which the servlets
 * reach the domains. The server puts it into the servlet context under {@link #APPLICATION_CONTEXT_KEY}.
 */
public interface WebApplicationContext {

    String APPLICATION_CONTEXT_KEY = WebApplicationContext.class.getName();

    EventContext getApplicationContext();
}
