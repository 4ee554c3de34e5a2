/*
 * Binds itself to each client session as the ProtocolEvent handler and registers a session-record
 * codec. Each file-operation event is answered with a new ProtocolEvent built from its timestamp
 * and the constant 8.
 */
package com.elrorio.inet;

public class AckHandler
        extends AbstractAccountHandler implements FileOperationEventHandler {

    private static final MessageCodec5[] codecs = {
            new SessionRecordCodec()
    };

    public void handle(final PayloadEvent2 payloadEvent) {
        final ClientSessionContext context = payloadEvent.getPayload();
        context.bind(ProtocolEvent.class, this);
        registerAll(context, codecs);
    }

    public void onFileOperation(ProtocolEvent event) {
        sendAck(event.getContext(), event.getTimestamp());
        // The incoming event is marked handled only after the reply has been fired.
        event.setHandled();
    }

    protected void sendAck(ClientSessionContext context, long transferID) {
        new ProtocolEvent(context, transferID,
          8).fire();
    }
}
