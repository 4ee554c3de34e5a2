/*
 * Removes directories on request. On PayloadEvent2 the handler binds itself to the session for
 * TextChannelData and registers two codecs. Each TextChannelData carries a path that is resolved
 * against the session file system; non-directories are refused, and otherwise the contents are
 * removed through a LinkNode event before the directory itself is deleted. Every reply is a
 * ProtocolEvent keyed by the request timestamp: 0 on success, 3 when the failure is a
 * HandleException, 4 otherwise.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.HiddenEvent;
import com.elrorio.inet.vfs.LinkNode;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

/**
 * Handles directory removal requests.
 *
 */
public class DeleteHandler extends AbstractAccountHandler implements ResultEventHandler4 {

    private static final MessageCodec5[] HANDLERS = new MessageCodec5[] {
            new IdDataCodec(),
            new SessionRecordCodec()
    };

    public void handle(PayloadEvent2 event) {
        ClientSessionContext context = event.getPayload();
        context.bind(TextChannelData.class, this);
        registerAll(context, HANDLERS);
    }

    public void onResult(TextChannelData event) {
        ClientSessionContext context = event.getContext();
        try {
            VirtualFile file = getFileSystem(context).resolve(event.getText());
            if (!file.isDirectory()) {
                // A null throwable is not a HandleException, so a non-directory is answered with
                // code 4.
                sendFailure(context, event.getTimestamp(), null);
                return;
            }
            // The contents are removed first, since the directory itself is deleted on the next
            // line.
            deleteTree(context, file);
            file.delete(false);
            sendSuccess(context, event.getTimestamp());
            // HiddenEvent fires after the success reply; if it throws, the catch sends a failure
            // reply for the same item as well.
            new HiddenEvent(context, getAccount(context), file, true, true).fire();
        } catch (Throwable e) {
            sendFailure(context, event.getTimestamp(), e);
        } finally {
            // Runs on every path, including the early return for a non-directory.
            event.setHandled();
        }
    }

    protected void deleteTree(final ClientSessionContext context, final VirtualFile file) throws PermissionException {
        new LinkNode(context, getAccount(context), file).fire();
    }

    protected void sendSuccess(ClientSessionContext context, long itemId) {
        new ProtocolEvent(context, itemId, 0).fire();
    }

    protected void sendFailure(ClientSessionContext context, long itemId, Throwable e) {
        if (e instanceof HandleException) {
            new ProtocolEvent(context, itemId, 3).fire();
        } else {
            new ProtocolEvent(context, itemId, 4).fire();
        }
    }
}
