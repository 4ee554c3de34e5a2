package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;

/**
 * Formats a report in the background for viewing.
 */
public interface ReportFormatter {

    void format(Report report, Listener listener);

    void clearEnvironment();

    interface Listener {

        void onCompleted(ReportFormatter formatter, String mimeType, String data);

        void onCancelled(ReportFormatter formatter);

        void onError(ReportFormatter formatter, Exception e);
    }
}
