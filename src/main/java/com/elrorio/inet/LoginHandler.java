/*
 * On PayloadEvent2 the handler binds itself to the session context for DataBlockEvent and
 * registers two codecs. Each data block is answered with the block's timestamp as the item id,
 * then marked handled.
 */
package com.elrorio.inet;

/**
 * Answers each data block event with reply code 8.
 *
 */
public class LoginHandler extends AbstractAccountHandler implements PayloadEventHandler {

    private static final MessageCodec5[] HANDLERS = new MessageCodec5[] {
            new BytePayloadCodec(),
            new SessionRecordCodec()
    };

    public void handle(PayloadEvent2 event) {
        ClientSessionContext context = event.getPayload();
        context.bind(DataBlockEvent.class, this);
        registerAll(context, HANDLERS);
    }

    public void onPayload(DataBlockEvent event) {
        ClientSessionContext context = event.getContext();
        sendReply(context, event.getTimestamp());
        event.setHandled();
    }

    /**
     * The reply code is fixed here, so a subclass can change the answer by overriding this method.
     */
    protected void sendReply(ClientSessionContext context, long itemId) {
        new ProtocolEvent(context, itemId, 8).fire();
    }
}
