package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;

/**
 * Runs the reports panel of a domain: reloading, adding, viewing and deleting reports.
 */
public class VisualReportsPresenter implements ReportsView.Listener, VisualReportPresenter.Listener,
        ReportDeleter.Listener, ReportsReloader.Listener {

    private final VisualReportPresenter reportPresenter;
    private final VisualReportDataPresenter reportDataPresenter;
    private final ReportDeleter deleter;
    private final ReportsReloader reloader;
    private final Metrics[] metrics;
    private final DomainDescriptor domain;

    private ReportsView view;

    public VisualReportsPresenter(VisualReportPresenter reportPresenter, VisualReportDataPresenter reportDataPresenter,
            ReportDeleter deleter, ReportsReloader reloader, Metrics[] metrics, DomainDescriptor domain) {
        Assert.notNull(reportPresenter);
        this.reportPresenter = reportPresenter;
        Assert.notNull(reportDataPresenter);
        this.reportDataPresenter = reportDataPresenter;
        Assert.notNull(deleter);
        this.deleter = deleter;
        Assert.notNull(reloader);
        this.reloader = reloader;
        this.metrics = metrics != null ? metrics : new Metrics[0];
        Assert.notNull(domain);
        this.domain = domain;
    }

    public void init(ReportsView view) {
        this.view = view;
        reloader.reload(this);
    }

    public void onReload(ReportsView view) {
        reloader.reload(this);
    }

    public void onAddReport(ReportsView view) {
        reportPresenter.create(metrics, view.getReports(), this);
    }

    public void onViewReport(ReportsView view, Report report) {
        reportDataPresenter.show(report);
    }

    public void onDeleteReport(ReportsView view, Report report) {
        deleter.delete(report, this);
    }

    public void onCreated(VisualReportPresenter presenter, Report report) {
        view.addReport(report);
    }

    public void onCompleted(ReportDeleter deleter) {
        view.removeSelectedRow();
    }

    public void onCancelled(ReportDeleter deleter) {
    }

    public void onError(ReportDeleter deleter, Exception e) {
        view.showDeletionError(e);
    }

    public void onCompleted(ReportsReloader reloader, Report[] reports) {
        view.setReports(reports);
    }

    public void onCancelled(ReportsReloader reloader) {
    }

    public void onError(ReportsReloader reloader, Exception e) {
        view.showReloadingError(e);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' + domain.getName() + '}';
    }
}
