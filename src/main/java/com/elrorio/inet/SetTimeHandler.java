/*
 * Applies a client-supplied modification time to the file behind the stream object returned by a
 * dispatched DataEvent2. handle() binds HexDataEvent to this object and registers two codecs for
 * the session. handleData gets that stream, fires a MoveEvent as the access check, and sets the
 * time when one was sent. It then answers with a ProtocolEvent carrying the request's timestamp as
 * its sequence number.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.MoveEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

public class SetTimeHandler extends AbstractAccountHandler implements DataEventHandler4 {
    private static final MessageCodec5[] codecs = new MessageCodec5[] {
        new HexDataEventSerializer(),
        new SessionRecordCodec(),
    };

    public void handle(PayloadEvent2 p) {
        ClientSessionContext sessionContext = p.getPayload();
        sessionContext.bind(HexDataEvent.class, this);
        registerAll(sessionContext, codecs);
    }

    public void handleData(HexDataEvent dataEvent) {
        ClientSessionContext sessionContext = dataEvent.getContext();

        try {
            // Dispatches the raw event data as a DataEvent2 and takes the reply that comes back.
            DataEvent2 response = new DataEvent2(sessionContext, dataEvent.getData()).dispatch();

            // A reply that is not a BufferedFileStream throws ClassCastException, and a null reply
            // fails on getFile(); both end as status 4.
            BufferedFileStream file = (BufferedFileStream) response.getReply();
            VirtualFile vf = file.getFile();

            checkWriteAccess(sessionContext, vf);
            applyModificationTime(vf, dataEvent);
            sendSuccess(sessionContext, dataEvent.getTimestamp());
        } catch (Throwable t) {
            sendFailure(sessionContext, dataEvent.getTimestamp(), t);
        } finally {
            dataEvent.setHandled();
        }
    }

    protected void checkWriteAccess(ClientSessionContext sessionContext, VirtualFile vf) throws PermissionException {
        new MoveEvent(sessionContext, getAccount(sessionContext), vf).fire();
    }

    /**
     * The received value is multiplied by 1000 before it is stored, so 5 becomes 5000. A null time
     * leaves the file untouched but still counts as success.
     */
    protected void applyModificationTime(VirtualFile vf, HexDataEvent dataEvent) throws IOException {
        Long modificationTime = dataEvent.getTarget().getModificationTime();
        if (modificationTime != null) {
            vf.setModificationTime(modificationTime * 1000L);
        }
    }

    /**
     * Status 0 reports success for the given sequence number.
     */
    protected void sendSuccess(ClientSessionContext sessionContext, long seqN) {
        new ProtocolEvent(sessionContext, seqN, 0).fire();
    }

    /**
     * HandleException maps to status 3; any other Throwable maps to status 4.
     */
    protected void sendFailure(ClientSessionContext sessionContext, long seqN, Throwable t) {
        if (t instanceof HandleException) {
            new ProtocolEvent(sessionContext, seqN, 3).fire();
        } else {
            new ProtocolEvent(sessionContext, seqN, 4).fire();
        }
    }
}
