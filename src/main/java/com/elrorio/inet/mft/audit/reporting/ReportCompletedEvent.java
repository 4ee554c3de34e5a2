/*
 * Carries a finished Report to ReportCompletedHandler instances, exposing its name and a success
 * flag derived from the error message. The handler is reached through accept, which casts the
 * generic handler to ReportCompletedHandler.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Domain event for produced reports.
 */
public final class ReportCompletedEvent extends AbstractDomainEvent {

    private final Report report;

    public ReportCompletedEvent(EventContext context, Report report) {
        super(context);
        // The report is required because the getters dereference it without checks.
        Assert.notNull(report);
        this.report = report;
    }

    public Report getReport() {
        return report;
    }

    public String getReportName() {
        return report.getName();
    }

    public boolean isSuccess() {
        String errorMessage = report.getErrorMessage();
        // An empty message counts as success, matching the empty string the no-argument Report
        // constructor sets.
        return errorMessage == null || errorMessage.length() == 0;
    }

    /**
     * Casts without checking; passing any other EventHandler type throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ReportCompletedHandler) handler).handle(this);
    }
}
