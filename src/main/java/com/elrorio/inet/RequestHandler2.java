/*
 * Handles BinaryDataEvent writes on a connection. On a PayloadEvent2 it binds itself to that event
 * type and registers its two codecs. Each write resolves its target by dispatching a DataEvent2
 * for the command's prefix. It then writes the payload at the command's data length and replies
 * with status 0, or status 4 if anything throws. The command is marked handled in every case.
 */
package com.elrorio.inet;

public class RequestHandler2 extends AbstractAccountHandler implements ErrorEventHandler {

    /**
     * A static array, so every connection shares the same codec instances.
     */
    private static final MessageCodec5[] codecs = new MessageCodec5[] { 
        new LongBytesMessageCodec(), 
        new SessionRecordCodec() 
    };

    public void handle(PayloadEvent2 e) {
        ClientSessionContext connection = e.getPayload();
        connection.bind(BinaryDataEvent.class, this);
        registerAll(connection, codecs);
    }

    public void onErrorEvent(BinaryDataEvent command) {
        ClientSessionContext connection = command.getContext();
        try {
            // A reply that is not a BufferedFileStream, or any failure in dispatch or in writing,
            // reaches the Throwable catch and is reported as failure.
            BufferedFileStream request = (BufferedFileStream) new DataEvent2(connection, command.getPrefix()).dispatch().getReply();
            request.writeAt(command.getDataLength(), command.getPayload());
            sendSuccess(connection, command.getTimestamp());
        } catch (Throwable e) {
            sendFailure(connection, command.getTimestamp());
        } finally {
            // Runs on both success and failure, so the event is never left unhandled.
            command.setHandled();
        }
    }

    protected void sendSuccess(ClientSessionContext connection, long id) {
        // Uses the command's timestamp as the id of the status reply.
        new ProtocolEvent(connection, id, 0).fire();
    }

    protected void sendFailure(ClientSessionContext connection, long id) {
        new ProtocolEvent(connection, id, 4).fire();
    }

    /**
     * {@link ErrorCarryingEvent}s are not bound to this handler: nothing to do.
     */
    public void onError(ErrorCarryingEvent event) {
    }
}
