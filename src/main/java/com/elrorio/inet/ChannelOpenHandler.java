/*
 * On a PayloadEvent2, binds itself to the session for ItemListEvent results and registers its two
 * codecs. It answers each such result by firing a ProtocolEvent with code 0x8 that targets the
 * event's timestamp, then marks the event handled.
 */
package com.elrorio.inet;

public class ChannelOpenHandler extends AbstractAccountHandler implements ResultEventHandler7 {

    private static final MessageCodec5[] codecs = new MessageCodec5[] {
            new UnArrayCodec(),
            new SessionRecordCodec()
    };


    protected void sendAck(ClientSessionContext source, long target) {
        ProtocolEvent e = new ProtocolEvent(source, target, 0X8);
        e.fire();
    }


    public void handle(PayloadEvent2 e) {
        ClientSessionContext source = e.getPayload();
        source.bind(ItemListEvent.class, this);
        registerAll(source, codecs);
    }


    public void handleResult(ItemListEvent e) {
        sendAck(e.getContext(), e.getTimestamp());
        e.setHandled();
    }
}
