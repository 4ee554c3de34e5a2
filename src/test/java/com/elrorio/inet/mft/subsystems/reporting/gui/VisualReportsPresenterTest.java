package com.elrorio.inet.mft.subsystems.reporting.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUsers;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.gui.tools.CommonPrinter;

import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * The reports panel of a domain: lists the stored reports, refuses a new report with an empty or taken
 * name or with its start after its end, has a valid one stored and listed, and deletes the selected one.
 */
public class VisualReportsPresenterTest {

    private final List<String> seen = new ArrayList<String>();
    private Report saved;

    /** The new-report dialog, filled in by the test. */
    private class Dialog implements ReportView {
        String name;
        Date start;
        Date end;
        Metrics[] metrics;
        Listener listener;

        public void show(Listener listener) { this.listener = listener; }
        public void hide() { seen.add("hidden"); }
        public void showReportExistsError() { seen.add("exists"); }
        public void showBadNameError() { seen.add("bad name"); }
        public void showBadDatesError() { seen.add("bad dates"); }
        public void showSavingError(Exception e) { seen.add("saving error"); }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getDescription() { return "weekly figures"; }
        public void setDescription(String description) { }
        public Date getStartDate() { return start; }
        public void setStartDate(Date date) { start = date; }
        public Date getEndDate() { return end; }
        public void setEndDate(Date date) { end = date; }
        public String getUsername() { return "bob"; }
        public void setUsername(String username) { }
        public Metrics[] getMetricses() { return metrics; }
        public void setMetrics(Metrics[] metrics) { this.metrics = metrics; }
    }

    /** The panel's list of reports. */
    private class Panel implements ReportsView {
        Report[] reports;

        public Report[] getReports() { return reports; }
        public void setReports(Report[] reports) { this.reports = reports; }
        public void addReport(Report report) { seen.add("listed " + report.getName()); }
        public void removeSelectedRow() { seen.add("row removed"); }
        public void showDeletionError(Exception e) { seen.add("deletion error"); }
        public void showReloadingError(Exception e) { seen.add("reloading error"); }
    }

    @Test
    public void newReportsAreCheckedStoredAndListed() {
        final Report weekly = new Report("weekly", new Date(), "", null, null, "", new Metrics[0], 100, "");
        Dialog dialog = new Dialog();
        ReportSaver saver = new ReportSaver() {
            public void save(Report report, Listener listener) {
                saved = report;
                listener.onCompleted(this, report);
            }
        };
        ReportDeleter deleter = new ReportDeleter() {
            public void delete(Report report, Listener listener) {
                seen.add("deleted " + report.getName());
                listener.onCompleted(this);
            }
        };
        ReportsReloader reloader = new ReportsReloader() {
            public void reload(Listener listener) {
                listener.onCompleted(this, new Report[] {weekly});
            }
        };
        ReportFormatter formatter = new ReportFormatter() {
            public void format(Report report, Listener listener) { }
            public void clearEnvironment() { }
        };
        ReportDataView dataView = new ReportDataView() {
            public void show(Listener listener) { }
            public void hide() { }
            public void setData(String contentType, String text) { }
            public Printable asPrintable() { return null; }
            public void showPrintError(Exception e) { }
            public void showFormatError(Exception e, Listener listener) { }
        };
        Metrics[] metrics = {new TopUsers()};
        VisualReportsPresenter presenter = new VisualReportsPresenter(new VisualReportPresenter(dialog, saver),
            new VisualReportDataPresenter(dataView, formatter, new CommonPrinter()), deleter, reloader, metrics,
            new DomainDescriptor("main", ""));
        Panel panel = new Panel();

        presenter.init(panel);
        assertArrayEquals(new Report[] {weekly}, panel.reports);

        presenter.onAddReport(panel);
        assertArrayEquals(metrics, dialog.metrics);
        dialog.name = " ";
        dialog.listener.onSubmit(dialog);
        dialog.name = "weekly";
        dialog.listener.onSubmit(dialog);
        dialog.name = "monthly";
        dialog.start = new Date(2000000000000L);
        dialog.end = new Date(1000000000000L);
        dialog.listener.onSubmit(dialog);
        assertNull(saved);

        dialog.end = new Date(3000000000000L);
        dialog.listener.onSubmit(dialog);
        assertEquals("monthly", saved.getName());
        assertEquals("bob", saved.getUsername());
        assertEquals(dialog.start, saved.getStartDate());
        assertArrayEquals(metrics, saved.getMetricses());

        presenter.onDeleteReport(panel, weekly);
        assertEquals("[bad name, exists, bad dates, hidden, listed monthly, deleted weekly, row removed]",
            seen.toString());
    }
}
