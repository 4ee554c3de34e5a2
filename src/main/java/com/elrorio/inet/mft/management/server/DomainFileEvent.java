/*
 * Event that asks handlers for the file belonging to a domain. setFile stores a non-null file and
 * marks the event handled. dispatch runs the handlers and then checks that flag, so it succeeds
 * only when some handler supplied a file.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.io.File;

public class DomainFileEvent extends AbstractEvent {

    private final Domain domain;
    private File file;

    public DomainFileEvent(EventContext context, Domain domain) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
    }

    public Domain getDomain() {
        return domain;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
        // Setting the file is what marks the event handled; a handler that returns without calling
        // this leaves assertHandled to fail.
        setHandled();
    }

    public DomainFileEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ActionEventHandler) eventHandler).handle(this);
    }
}
