package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class LogRotatedEvent extends AbstractDomainEvent {

    private final String oldPath;
    private final String newPath;

    public LogRotatedEvent(EventContext context, String oldPath, String newPath) {
        super(context);
        Assert.notNull(oldPath);
        this.oldPath = oldPath;
        Assert.notNull(newPath);
        this.newPath = newPath;
    }

    public String getOldPath() {
        return oldPath;
    }

    public String getNewPath() {
        return newPath;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((LogRotatedHandler) handler).handle(this);
    }
}
