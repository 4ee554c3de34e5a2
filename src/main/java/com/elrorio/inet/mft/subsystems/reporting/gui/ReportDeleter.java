package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;

/**
 * Deletes a report on the server.
 */
public interface ReportDeleter {

    void delete(Report report, Listener listener);

    interface Listener {

        void onCompleted(ReportDeleter deleter);

        void onCancelled(ReportDeleter deleter);

        void onError(ReportDeleter deleter, Exception e);
    }
}
