package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;

import java.util.Date;

/**
 * Defines a new report in its dialog, checks it and has it stored.
 */
public class VisualReportPresenter implements ReportView.Listener, ReportSaver.Listener {

    private final ReportView view;
    private final ReportSaver saver;

    private Report[] existing;
    private Listener listener;

    public VisualReportPresenter(ReportView view, ReportSaver saver) {
        Assert.notNull(view);
        this.view = view;
        Assert.notNull(saver);
        this.saver = saver;
    }

    /** Shows the dialog for a new report of the given metricses; existing names are refused. */
    public void create(Metrics[] metrics, Report[] existing, Listener listener) {
        Assert.notNull(existing);
        this.existing = existing;
        Assert.notNull(listener);
        this.listener = listener;

        view.setName("");
        view.setDescription("");
        view.setStartDate(null);
        view.setEndDate(null);
        view.setUsername("");
        view.setMetrics(metrics);
        view.show(this);
    }

    public void onSubmit(ReportView view) {
        String name = view.getName().trim();
        if (name.length() == 0) {
            view.showBadNameError();
            return;
        }
        for (Report report : existing) {
            if (report.getName().equals(name)) {
                view.showReportExistsError();
                return;
            }
        }
        Date start = view.getStartDate();
        Date end = view.getEndDate();
        if (start != null && end != null && start.after(end)) {
            view.showBadDatesError();
            return;
        }
        saver.save(new Report(name, new Date(), view.getDescription(), start, end,
            view.getUsername(), view.getMetricses(), 0, ""), this);
    }

    public void onCancel(ReportView view) {
        view.hide();
    }

    public void onCompleted(ReportSaver saver, Report report) {
        view.hide();
        listener.onCreated(this, report);
    }

    public void onCancelled(ReportSaver saver) {
    }

    public void onError(ReportSaver saver, Exception e) {
        view.showSavingError(e);
    }

    /** Told of a report once it is stored. */
    public interface Listener {

        void onCreated(VisualReportPresenter presenter, Report report);
    }
}
