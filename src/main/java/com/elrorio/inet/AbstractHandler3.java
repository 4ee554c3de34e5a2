package com.elrorio.inet;

/**
 * {@link AbstractHandler} (path resolution) of protocol version 3: replies with the extended status.
 */
public class AbstractHandler3 extends AbstractHandler {

    private static final MessageCodec5[] codecs = {
            new LongBytesCodec2(), new UnArrayCodec(), new ExtendedMessageCodec()
    };

    @Override
    public void handle(PayloadEvent2 event) {
        ClientSessionContext source = event.getPayload();
        source.bind(ConnectEvent.class, this);
        registerAll(source, codecs);
    }

    @Override
    protected void sendFailure(ClientSessionContext source, long sequence) {
        new SendTask(source, sequence, 4, "", "").fire();
    }
}
