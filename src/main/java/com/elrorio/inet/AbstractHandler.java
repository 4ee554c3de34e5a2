package com.elrorio.inet;

import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.FileInfo;

public class AbstractHandler extends AbstractAccountHandler
        implements ReplyEventHandler {

    private static final MessageCodec5 CODECS[] = {
        new LongBytesCodec2(), new UnArrayCodec(), new SessionRecordCodec()
    };

    public AbstractHandler() {
    }


    public void handle(PayloadEvent2 event) {
        ClientSessionContext source = event.getPayload();
        source.bind(ConnectEvent.class, this);
        registerAll(source, CODECS);
    }


    public void handle(ConnectEvent event) {
        ClientSessionContext clientcontext = event.getSession();
        try {
            VirtualFile file = getFileSystem(clientcontext).resolve(event.getText());
            FileInfo info = file.asFileInfo();
            // an empty file name stands for the root
            info.setName(file.getName().length() != 0 ? file.getName() : PathUtils.separator());
            sendFileInfo(clientcontext, event.getTimestamp(), info);
        } catch (Throwable exception) {
            sendFailure(clientcontext, event.getTimestamp());
        } finally {
            event.setHandled();
        }
    }

    protected void sendFileInfo(ClientSessionContext source, long sequence, FileInfo info) {
        (new ItemListEvent(source, sequence, new FileEntryRecord[]{
            new FileEntryRecord(info)
        })).fire();
    }

    protected void sendFailure(ClientSessionContext source, long sequence) {
        (new ProtocolEvent(source, sequence, 4)).fire();
    }
}
