/*
 * Handles requests to create a directory in the session's virtual file system. When a
 * PayloadEvent2 arrives, it binds itself for SendDataEvent and registers its codecs on that
 * session. For each SendDataEvent it resolves the requested path, rejects paths that already
 * exist, and fires a FileNode event as the permission check. It then creates the directory,
 * replies with status 0 and fires a NotifyEvent. Any Throwable becomes a failure reply: status 3
 * for HandleException and 4 otherwise. The event is marked handled in every case.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.FileNode;
import com.elrorio.inet.vfs.NotifyEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

public class CreateFolderHandler extends AbstractAccountHandler implements ResultHandler5 {

    /**
     * Shared by all sessions; registerAll installs these same codec instances on each session that
     * sends a PayloadEvent2.
     */
    private static final MessageCodec5[] HANDLERS = {
            new TransferSerializer(),
            new SessionRecordCodec()
    };

    private static final String ERROR_TEXT = decodeString(toXorChars(""));

    public void handle(PayloadEvent2 event) {
        ClientSessionContext session = event.getPayload();
        // Binding first means this handler receives the session's SendDataEvent requests once the
        // codecs are registered.
        session.bind(SendDataEvent.class, this);
        registerAll(session, HANDLERS);
    }

    public void handle(SendDataEvent event) {
        ClientSessionContext session = event.getSession();
        try {
            VirtualFile file = getFileSystem(session).resolve(event.getDataText());
            // An existing target is reported through a plain Exception, which is not a
            // HandleException, so sendFailure answers with status 4.
            if(file.exists()) {
                throw new Exception(ERROR_TEXT);                
            }
            // The check runs before createDirectory, so an exception from it leaves the file
            // system unchanged.
            authorizeCreate(session, file);
            file.createDirectory();
            sendSuccess(session, event.getTimestamp());
            // Fires only after the success reply; if it throws, the catch block also sends a
            // failure reply for the same timestamp.
            new NotifyEvent(session, getAccount(session), file, true).fire();
        } catch(Throwable t) {
            // Catches Throwable, so Errors and runtime exceptions also become a status reply
            // instead of escaping the handler.
            sendFailure(session, event.getTimestamp(), t);
        } finally {
            // Runs on both paths so the event is always marked handled.
            event.setHandled();
        }
    }

    protected void authorizeCreate(ClientSessionContext session, VirtualFile file) throws PermissionException {
        new FileNode(session, getAccount(session), file).fire();
    }

    protected void sendSuccess(ClientSessionContext session, long requestId) {
        new ProtocolEvent(session, requestId, 0).fire();
    }

    protected void sendFailure(ClientSessionContext session, long requestId, Throwable t) {
        // Example: a HandleException thrown anywhere in the try block gives status 3; an
        // IOException or the existing-path Exception gives 4.
        if(t instanceof HandleException) {
            new ProtocolEvent(session, requestId, 3).fire();
        } else {
            new ProtocolEvent(session, requestId, 4).fire();
        }
    }

    // XOR-decodes an obfuscated string constant with a five-byte rolling key
    private static String decodeString(char[] s) {
        for(int i = 0, len = s.length; i < len; i++) {
            char c = s[i];
            switch(i % 5) {
            case 0:
                c ^= 60;
                break;
            case 1:
                c ^= 72;
                break;
            case 2:
                c ^= 92;
                break;
            case 3:
                c ^= 46;
                break;
            default:
                c ^= 13;
                break;
            }
            s[i] = c;
        }
        return new String(s).intern();
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if(c.length == 1) {
            c[0] ^= 13;
        }
        return c;
    }

}
