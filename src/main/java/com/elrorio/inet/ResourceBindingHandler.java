package com.elrorio.inet;

/**
 * Handler that binds itself to <i>BinaryDataEvent2</i> events of the session,
 * unbinds the related reply and reports success.
 */
public class ResourceBindingHandler
        extends AbstractAccountHandler implements ResponseEventHandler4 {

    private final static MessageCodec5[] DEFAULT_STEPS
            = new MessageCodec5[]{new FileChunkCodec(), new SessionRecordCodec()};

    /**
     * {@inheritDoc}
     */
    public void handle(PayloadEvent2 event) {
        ClientSessionContext session = event.getPayload();
        session.bind(BinaryDataEvent2.class, this);
        registerAll(session, DEFAULT_STEPS);
    }

    /**
     * {@inheritDoc}
     */
    public void onResponse(BinaryDataEvent2 event) {
        ClientSessionContext session = event.getSession();
        AutoUnbindHandler data = new DataEvent2(session, event.getData())
                .dispatch().getReply();
        if (data != null) {
            data.unbind();
        }

        handleRelease(session, event.getTimestamp());
        event.setHandled();
    }

    /**
     * Reports success for the given record to the session.
     *
     * @param recordID bind record identifier
     */
    protected void handleRelease(ClientSessionContext session, long recordID) {
        new ProtocolEvent(session, recordID, 0).fire();
    }
}
