package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

/**
 * {@link CreateFolderHandler} of protocol version 3: replies with the extended status.
 */
public class CreateFolderHandler3 extends CreateFolderHandler {

    private static final MessageCodec5[] codecs = {
            new TransferSerializer(), new ExtendedMessageCodec()
    };

    @Override
    public void handle(PayloadEvent2 event) {
        ClientSessionContext session = event.getPayload();
        session.bind(SendDataEvent.class, this);
        registerAll(session, codecs);
    }

    @Override
    protected void sendSuccess(ClientSessionContext session, long requestId) {
        new SendTask(session, requestId, 0, "", "").fire();
    }

    @Override
    protected void sendFailure(ClientSessionContext session, long requestId, Throwable t) {
        new SendTask(session, requestId, t instanceof HandleException ? 3 : 4, "", "").fire();
    }
}
