/*
 * Hands a non-null Report to ReportHandler listeners; dispatch runs them and then asserts that the
 * event was handled, so a handler has to call the public setHandled for dispatch to pass that
 * check.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class ReportEvent extends AbstractEvent {
    private final Report report;


    public ReportEvent(EventContext ctx, Report report) {
        super(ctx);
        Assert.notNull(report);
        this.report = report;
    }

    public Report getReport() {
        return report;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public ReportEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Any handler reaching this must implement ReportHandler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ReportHandler) handler).handle(this);
    }
}
