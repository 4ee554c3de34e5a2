/*
 * Builds a fresh HandlerChain and binds a fixed set of payload handlers to PayloadEvent2 on it.
 * Each call creates new handler instances, so separate chains share no handler objects.
 */
package com.elrorio.inet;

/**
 * Registers handlers to be used by the session and payload buses.
 *
 */
public class HandlerRegistry {
    /**
     * Returns a new handler chain with all payload handlers bound.
     * @return a HandlerChain containing the payload handlers.
     */
    public synchronized static HandlerChain createRegistry() {
        // The method is synchronized on the class, though it works only on this local chain and
        // the handlers created below.
        HandlerChain registry = new HandlerChain(1);

        // Twenty-one handlers are bound, all to the same event type; these calls register them on
        // the chain in this order.
        registry.bind(PayloadEvent2.class, new BindingHandler());
        registry.bind(PayloadEvent2.class, new ResourceBindingHandler());
        registry.bind(PayloadEvent2.class, new LoginHandler());
        registry.bind(PayloadEvent2.class, new SetTimeHandler());
        registry.bind(PayloadEvent2.class, new FileInfoEventHandler());
        registry.bind(PayloadEvent2.class, new ConfirmationHandler());
        registry.bind(PayloadEvent2.class, new FileInfoHandler());
        registry.bind(PayloadEvent2.class, new CreateFolderHandler());
        registry.bind(PayloadEvent2.class, new ChannelOpenHandler());
        registry.bind(PayloadEvent2.class, new UploadHandler());
        registry.bind(PayloadEvent2.class, new DirectoryRequestHandler());
        registry.bind(PayloadEvent2.class, new RequestHandler3());
        registry.bind(PayloadEvent2.class, new ListRequestHandler());
        registry.bind(PayloadEvent2.class, new AbstractHandler());
        registry.bind(PayloadEvent2.class, new DeleteFileHandler());
        registry.bind(PayloadEvent2.class, new DeleteHandler());
        registry.bind(PayloadEvent2.class, new TouchHandler());
        registry.bind(PayloadEvent2.class, new ExistenceCheckHandler());
        registry.bind(PayloadEvent2.class, new AckHandler());
        registry.bind(PayloadEvent2.class, new RequestHandler2());
        registry.bind(PayloadEvent2.class, new PingReplyHandler());

        return registry;
    }
}
