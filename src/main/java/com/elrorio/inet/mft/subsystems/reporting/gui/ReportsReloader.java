package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;

/**
 * Loads a domain's reports from the server.
 */
public interface ReportsReloader {

    void reload(Listener listener);

    interface Listener {

        void onCompleted(ReportsReloader reloader, Report[] reports);

        void onCancelled(ReportsReloader reloader);

        void onError(ReportsReloader reloader, Exception e);
    }
}
