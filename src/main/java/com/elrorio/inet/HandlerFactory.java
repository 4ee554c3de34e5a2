package com.elrorio.inet;

/**
 * Creates the handlers of protocol version 3.
 */
public class HandlerFactory {

    public synchronized static HandlerChain createHandlerSet() {
        HandlerChain handlers = new HandlerChain(3);
        handlers.bind(PayloadEvent2.class, new CodecRegistrar());
        handlers.bind(PayloadEvent2.class, new DefaultHandlerSet());
        handlers.bind(PayloadEvent2.class, new StartupEventHandler());
        handlers.bind(PayloadEvent2.class, new PermissionErrorHandler());
        handlers.bind(PayloadEvent2.class, new DataChannelHandler());
        handlers.bind(PayloadEvent2.class, new PingRequestHandler());
        handlers.bind(PayloadEvent2.class, new SessionCommandHandler());
        handlers.bind(PayloadEvent2.class, new CreateFolderHandler3());
        handlers.bind(PayloadEvent2.class, new InitialHandshakeHandler());
        handlers.bind(PayloadEvent2.class, new ErrorReportingHandler());
        handlers.bind(PayloadEvent2.class, new BindingErrorHandler());
        handlers.bind(PayloadEvent2.class, new ConnectionHandler2());
        handlers.bind(PayloadEvent2.class, new ListRequestHandler3());
        handlers.bind(PayloadEvent2.class, new SessionHandler2());
        handlers.bind(PayloadEvent2.class, new AbstractHandler3());
        handlers.bind(PayloadEvent2.class, new ErrorAwareHandlerSet());
        handlers.bind(PayloadEvent2.class, new SessionRequestHandler3());
        handlers.bind(PayloadEvent2.class, new ErrorEventHandler2());
        handlers.bind(PayloadEvent2.class, new HandleErrorHandler());
        handlers.bind(PayloadEvent2.class, new ExtendedChannelHandler());
        handlers.bind(PayloadEvent2.class, new StatusRequestHandler2());
        handlers.bind(PayloadEvent2.class, new AckHandler2());
        handlers.bind(PayloadEvent2.class, new ListingHandler2());
        handlers.bind(PayloadEvent2.class, new StatusRequestHandler());
        return handlers;
    }
}
