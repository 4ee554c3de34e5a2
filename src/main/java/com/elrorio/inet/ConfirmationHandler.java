/*
 * Binds itself to each client session as the BinaryCommand handler and registers a long-bytes
 * codec and a session-record codec. Each BinaryCommand is answered with a ProtocolEvent carrying
 * its timestamp and the constant 8, and is then marked handled.
 */
package com.elrorio.inet;

public class ConfirmationHandler
        extends AbstractAccountHandler implements SessionListener {

    private static final MessageCodec5[] codecs = {
            new LongBytesCodec(),
            new SessionRecordCodec()
    };

    public void handle(final PayloadEvent2 payloadEvent) {
        final ClientSessionContext context = payloadEvent.getPayload();
        context.bind(BinaryCommand.class, this);
        registerAll(context, codecs);
    }

    public void handleBinaryCommand(BinaryCommand response) {
        sendAck(response.getContext(), response.getTimestamp());
        response.setHandled();
    }

    protected void sendAck(ClientSessionContext context, long transferID) {
        new ProtocolEvent(context, transferID,
          8).fire();
    }
}
