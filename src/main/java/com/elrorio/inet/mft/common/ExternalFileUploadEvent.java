package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class ExternalFileUploadEvent extends AbstractDomainEvent {

    private final String serverIP;
    private final int serverPort;
    private final String name;
    private final String localPath;
    private final long bytes;
    private final boolean attachment;

    public ExternalFileUploadEvent(EventContext context, String serverIP, int serverPort, String name, String localPath, long bytes, boolean attachment) {
        super(context);
        Assert.notNull(serverIP);
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(localPath);
        this.localPath = localPath;
        this.bytes = bytes;
        this.attachment = attachment;
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getName() {
        return name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getBytes() {
        return bytes;
    }

    public boolean isAttachment() {
        return attachment;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ExternalFileUploadHandler) handler).handle(this);
    }
}
