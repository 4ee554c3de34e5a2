package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.CommonPrinter;

/**
 * Formats a report and shows it, with printing.
 */
public class VisualReportDataPresenter implements ReportDataView.Listener, ReportFormatter.Listener {

    private final ReportDataView view;
    private final ReportFormatter formatter;
    private final CommonPrinter printer;

    public VisualReportDataPresenter(ReportDataView view, ReportFormatter formatter, CommonPrinter printer) {
        Assert.notNull(view);
        this.view = view;
        Assert.notNull(formatter);
        this.formatter = formatter;
        Assert.notNull(printer);
        this.printer = printer;
    }

    public void show(Report report) {
        formatter.format(report, this);
    }

    public void onCompleted(ReportFormatter formatter, String mimeType, String data) {
        view.setData(mimeType, data);
        view.show(this);
    }

    public void onCancelled(ReportFormatter formatter) {
        formatter.clearEnvironment();
    }

    public void onError(ReportFormatter formatter, Exception e) {
        view.showFormatError(e, this);
    }

    public void onCancel(ReportDataView view) {
        view.hide();
        formatter.clearEnvironment();
    }

    public void onPrint(ReportDataView view) {
        try {
            printer.print(view.asPrintable());
        } catch (Exception e) {
            view.showPrintError(e);
        }
    }

    public void onFormatErrorShown(ReportDataView view) {
        formatter.clearEnvironment();
    }
}
