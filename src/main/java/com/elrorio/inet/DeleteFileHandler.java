/*
 * Deletes the file that a session's DataEvent names and reports the outcome. handle binds this
 * handler to DataEvent on the session and registers its codecs. handleEvent resolves the event
 * text against the account's file system and refuses directories. For a file it fires a LinkNode
 * check, deletes the file and answers with a ProtocolEvent keyed by the event timestamp. Status 0
 * marks success, 3 a HandleException and 4 any other failure, including a directory target.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.HiddenEvent;
import com.elrorio.inet.vfs.LinkNode;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

/**
 * Handler that deletes the file named by a <i>DataEvent</i> and reports the result.
 */
public class DeleteFileHandler extends AbstractAccountHandler implements SessionCloseListener {

    /**
     * Codecs registered, in this order, on every session this handler attaches to.
     */
    private final static MessageCodec5[] DEFAULT_STEPS
            = new MessageCodec5[]{new Frame13Codec(), new SessionRecordCodec()};

    /**
     * {@inheritDoc}
     */
    public void handle(PayloadEvent2 event) {
        ClientSessionContext session = event.getPayload();
        // After this binding, DataEvents of the session reach handleEvent.
        session.bind(DataEvent.class, this);
        registerAll(session, DEFAULT_STEPS);
    }

    /**
     * {@inheritDoc}
     */
    public void handleEvent(DataEvent logEvent) {
        ClientSessionContext session = logEvent.getSession();
        try {
            FileSystem fileSystem = getFileSystem(session);
            // Resolution can throw; anything thrown here or later in the try becomes a failure
            // reply.
            VirtualFile file = fileSystem.resolve(logEvent.getText());

            // directories are not deleted, a failure is reported instead
            if (!file.isDirectory()) {
                // The LinkNode is fired before the deletion, so a PermissionException from it
                // leaves the file in place and is reported as a failure.
                deleteFile(session, file);
                file.delete(false);
                // The event timestamp serves as the record id that ties the reply to its request.
                sendSuccess(session, logEvent.getTimestamp());

                new HiddenEvent(session
                        , getAccount(session)
                        , file
                        , false
                        , true).fire();
            } else {
                // A null cause is not a HandleException, so a directory is reported with status 4.
                sendFailure(session, logEvent.getTimestamp(), null);
            }
        } catch (Throwable e) {
            sendFailure(session, logEvent.getTimestamp(), e);
        } finally {
            // The event is marked handled on every path: success, refusal or exception.
            logEvent.setHandled();
        }

    }

    protected void deleteFile(ClientSessionContext session, VirtualFile file) throws PermissionException {
        new LinkNode(session, getAccount(session), file).fire();
    }

    protected void sendSuccess(ClientSessionContext session, long recordId) {
        new ProtocolEvent(session, recordId, 0).fire();
    }

    protected void sendFailure(ClientSessionContext session
            , long recordId
            , Throwable cause) {

        // Example: a HandleException from resolve yields status 3, while a NullPointerException
        // yields status 4.
        if (cause instanceof HandleException) {
            new ProtocolEvent(session, recordId, 3).fire();
        } else {
            new ProtocolEvent(session, recordId, 4).fire();
        }
    }
}
