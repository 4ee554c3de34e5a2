package com.elrorio.inet;

/**
 * {@link ListRequestHandler} of protocol version 3: replies with the extended status.
 */
public class ListRequestHandler3 extends ListRequestHandler {

    private static final MessageCodec5[] codecs = {
            new ServerEventSerializer(), new UnArrayCodec(), new ExtendedMessageCodec()
    };

    @Override
    public void handle(PayloadEvent2 event) {
        ClientSessionContext context = event.getPayload();
        context.bind(ServerEvent.class, this);
        registerAll(context, codecs);
    }

    @Override
    protected void sendEndOfList(ClientSessionContext context, long id) {
        new SendTask(context, id, 1, "", "").fire();
    }

    @Override
    protected void sendFailure(ClientSessionContext context, long id) {
        new SendTask(context, id, 4, "", "").fire();
    }
}
