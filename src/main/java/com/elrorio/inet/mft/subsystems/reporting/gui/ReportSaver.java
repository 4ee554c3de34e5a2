package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;

/**
 * Stores a new report on the server.
 */
public interface ReportSaver {

    void save(Report report, Listener listener);

    interface Listener {

        void onCompleted(ReportSaver saver, Report report);

        void onCancelled(ReportSaver saver);

        void onError(ReportSaver saver, Exception e);
    }
}
