package com.elrorio.inet;

public class BindingHandler extends AbstractAccountHandler
        implements StatusEventListener {

    private static final MessageCodec5 CODECS[] = {
        new SessionMessageCodec(), new SessionRecordCodec()
    };

    public BindingHandler() {
    }


    public void handle(PayloadEvent2 event) {
        ClientSessionContext source = event.getPayload();
        source.bind(PayloadCommand.class, this);
        registerAll(source, CODECS);
    }


    public void onStatus(PayloadCommand eventMessage) {
        sendProbe(eventMessage.getSession(), eventMessage.getTimestamp());
        eventMessage.setHandled();
    }

    protected void sendProbe(ClientSessionContext source, long sequence) {
        (new ProtocolEvent(source, sequence, 8)).fire();
    }
}
