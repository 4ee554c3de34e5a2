/*
 * Binds itself to the init request when constructed. Handling that request creates the
 * ConsoleEventHandler, which binds the start and dispose events, so init must fire before start.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.Assert;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.event.EventContext;

public class InitRequestHandler implements InitApplicationRequest.Handler {
    private final EventContext context;

    public InitRequestHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        context.bind(InitApplicationRequest.class, this);
    }

    public void handle(InitApplicationRequest request) {
        // The new instance is not stored here; its constructor registers it with the context.
        new ConsoleEventHandler(context);
    }
}
