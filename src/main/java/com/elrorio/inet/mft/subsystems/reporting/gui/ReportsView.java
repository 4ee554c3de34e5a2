package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;

/**
 * The list of a domain's reports.
 */
public interface ReportsView {

    Report[] getReports();

    void setReports(Report[] reports);

    void addReport(Report report);

    void removeSelectedRow();

    void showDeletionError(Exception e);

    void showReloadingError(Exception e);

    interface Listener {

        void init(ReportsView view);

        void onReload(ReportsView view);

        void onAddReport(ReportsView view);

        void onViewReport(ReportsView view, Report report);

        void onDeleteReport(ReportsView view, Report report);
    }
}
