package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Metrics;

import java.util.Date;

/**
 * The dialog that defines a new report.
 */
public interface ReportView {

    void show(Listener listener);

    void hide();

    void showReportExistsError();

    void showBadNameError();

    void showBadDatesError();

    void showSavingError(Exception e);

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    Date getStartDate();

    void setStartDate(Date date);

    Date getEndDate();

    void setEndDate(Date date);

    String getUsername();

    void setUsername(String username);

    Metrics[] getMetricses();

    void setMetrics(Metrics[] metrics);

    interface Listener {

        void onSubmit(ReportView view);

        void onCancel(ReportView view);
    }
}
