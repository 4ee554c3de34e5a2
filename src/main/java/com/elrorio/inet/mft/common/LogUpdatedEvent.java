package com.elrorio.inet.mft.common;

import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class LogUpdatedEvent extends AbstractDomainEvent {

    private final RemoteFileInfo record;

    public LogUpdatedEvent(EventContext context, RemoteFileInfo record) {
        super(context);
        Assert.notNull(record);
        this.record = record;
    }

    public RemoteFileInfo getRecord() {
        return record;
    }

    public long getDate() {
        return record.getModified().getTime();
    }

    public String getServerIP() {
        return record.getName();
    }

    public int getServerPort() {
        return record.getFlags();
    }

    public String getClientIP() {
        return record.getOwner();
    }

    public int getClientPort() {
        return record.getRetries();
    }

    public String getClientRequest() {
        return record.getPath();
    }

    public String getClientMessage() {
        return record.getAlias();
    }

    public String getUsername() {
        return record.getLabel();
    }

    public String getServerStatus() {
        return record.getChecksum();
    }

    public String getServerMessage() {
        return record.getMimeType();
    }

    public long getInboundBytes() {
        return record.getStartOffset();
    }

    public long getOutboundBytes() {
        return record.getEndOffset();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((LogUpdatedHandler) handler).handle(this);
    }
}
