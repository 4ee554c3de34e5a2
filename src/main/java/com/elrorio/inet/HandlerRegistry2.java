/*
 * Builds a HandlerChain with the argument 2 and binds twenty-two handlers to PayloadEvent2 in the
 * order listed, one per feature such as login, upload, delete, rename, touch and directory
 * listing. UploadHandler, for example, uses that event to register its codecs and its FileRequest
 * binding on the session.
 */
package com.elrorio.inet;

public class HandlerRegistry2 {
    
    /**
     * Each call creates new handler instances, so separate chains share no handler objects. The
     * lock is on the class, so threads calling at the same time build their chains one after
     * another.
     */
    public synchronized static HandlerChain createDispatcher() {
        HandlerChain dispatcher = new HandlerChain(2);
        dispatcher.bind(PayloadEvent2.class, new BindingHandler());
        dispatcher.bind(PayloadEvent2.class, new ResourceBindingHandler());
        dispatcher.bind(PayloadEvent2.class, new LoginHandler());
        dispatcher.bind(PayloadEvent2.class, new SetTimeHandler());
        dispatcher.bind(PayloadEvent2.class, new FileInfoEventHandler());
        dispatcher.bind(PayloadEvent2.class, new ConfirmationHandler());
        dispatcher.bind(PayloadEvent2.class, new FileInfoHandler());
        dispatcher.bind(PayloadEvent2.class, new CreateFolderHandler());
        dispatcher.bind(PayloadEvent2.class, new ChannelOpenHandler());
        dispatcher.bind(PayloadEvent2.class, new UploadHandler());
        dispatcher.bind(PayloadEvent2.class, new DirectoryRequestHandler());
        dispatcher.bind(PayloadEvent2.class, new RequestHandler3());
        dispatcher.bind(PayloadEvent2.class, new ListRequestHandler());
        dispatcher.bind(PayloadEvent2.class, new AbstractHandler());
        dispatcher.bind(PayloadEvent2.class, new DeleteFileHandler());
        dispatcher.bind(PayloadEvent2.class, new RenameRequestHandler());
        dispatcher.bind(PayloadEvent2.class, new DeleteHandler());
        dispatcher.bind(PayloadEvent2.class, new TouchHandler());
        dispatcher.bind(PayloadEvent2.class, new ExistenceCheckHandler());
        dispatcher.bind(PayloadEvent2.class, new AckHandler());
        dispatcher.bind(PayloadEvent2.class, new RequestHandler2());
        dispatcher.bind(PayloadEvent2.class, new PingReplyHandler());
        return dispatcher;
    }
}
