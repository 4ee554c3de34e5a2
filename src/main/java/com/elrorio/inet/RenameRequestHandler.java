package com.elrorio.inet;

import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.MoveEvent2;
import com.elrorio.inet.vfs.TargetEvent;
import com.elrorio.inet.vfs.VirtualFile;

/**
 * Handler that renames the file named by a <i>KeyDataEvent</i> (old path, new path)
 * and reports the result with a status code.
 */
public class RenameRequestHandler extends AbstractAccountHandler implements MessageListener2 {

    private static final MessageCodec5[] codecs = {
            new LongBytesBytesCodec(), new SessionRecordCodec()
    };

    public void handle(PayloadEvent2 event) {
        ClientSessionContext context = event.getPayload();
        context.bind(KeyDataEvent.class, this);
        registerAll(context, codecs);
    }

    public void onMessage(KeyDataEvent event) {
        ClientSessionContext context = event.getSession();
        try {
            FileSystem fileSystem = getFileSystem(context);
            VirtualFile file = fileSystem.resolve(event.getKeyText());
            VirtualFile target = fileSystem.resolve(event.getIvText());
            new TargetEvent(context, getAccount(context), file, target).fire();
            file.rename(target);
            onRenameStarted(context, event.getTimestamp());
            new MoveEvent2(context, getAccount(context), file, target, true).fire();
        } catch (Throwable e) {
            onRenameFailed(context, event.getTimestamp(), e);
        } finally {
            event.setHandled();
        }
    }

    protected void onRenameStarted(ClientSessionContext context, long requestId) {
        new ProtocolEvent(context, requestId, 0).fire();
    }

    protected void onRenameFailed(ClientSessionContext context, long requestId, Throwable error) {
        new ProtocolEvent(context, requestId, error instanceof SecurityException ? 3 : 4).fire();
    }
}
