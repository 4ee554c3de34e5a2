package com.elrorio.inet.mft.subsystems.reporting.gui;

import java.awt.print.Printable;

/**
 * Shows a formatted report.
 */
public interface ReportDataView {

    void show(Listener listener);

    void hide();

    void setData(String contentType, String text);

    Printable asPrintable();

    void showPrintError(Exception e);

    void showFormatError(Exception e, Listener listener);

    interface Listener {

        void onCancel(ReportDataView view);

        void onPrint(ReportDataView view);

        void onFormatErrorShown(ReportDataView view);
    }
}
