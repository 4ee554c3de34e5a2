/*
 * Builds and owns the set of per-domain GUI panels for the management client and exposes them
 * through the ClientNodeSet getters. The constructor creates each panel from the same EventContext
 * and DomainDescriptor. It assembles the reports panel from a chain of report dialogs, presenters
 * and progress helpers. Three public static fields supply the report metrics and formatting
 * objects shared by all instances, so they must be assigned before a domain is constructed.
 * destroy forwards to the panels' own destroy methods.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.management.client.ClientNodeSet;
import com.elrorio.inet.mft.management.client.ClientSession;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.reporting.FormatterEnvironment;
import com.elrorio.inet.mft.subsystems.reporting.ReportFormatter;
import com.elrorio.inet.mft.subsystems.reporting.gui.ReportDataDialog;
import com.elrorio.inet.mft.subsystems.reporting.gui.ReportDialog;
import com.elrorio.inet.mft.subsystems.reporting.gui.ReportsPanel;
import com.elrorio.inet.mft.subsystems.reporting.gui.VisualReportDataPresenter;
import com.elrorio.inet.mft.subsystems.reporting.gui.VisualReportDeleter;
import com.elrorio.inet.mft.subsystems.reporting.gui.VisualReportFormatter;
import com.elrorio.inet.mft.subsystems.reporting.gui.VisualReportPresenter;
import com.elrorio.inet.mft.subsystems.reporting.gui.VisualReportSaver;
import com.elrorio.inet.mft.subsystems.reporting.gui.VisualReportsPresenter;
import com.elrorio.inet.mft.subsystems.reporting.gui.VisualReportsReloader;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.swing.ProgressBarDialog;
import com.elrorio.util.gui.tools.CommonPrinter;

import javax.swing.JComponent;
import javax.swing.JFrame;

public final class DomainComponents implements ClientNodeSet {
    /**
     * Copied once at construction, so getDomainName does not follow later changes to the
     * descriptor.
     */
    private final String domainName;
    private final StatisticsPanel statisticsPanel;
    private final DomainPanel domainPanel;
    /**
     * Static and shared by every instance; createReportsPanel reads it, together with
     * formatterEnvironment and reportFormatter, at construction, so later assignments do not reach
     * panels that already exist.
     */
    public static Metrics[] metrics;
    public static FormatterEnvironment formatterEnvironment;
    private final DomainConfigurationPanel domainConfigurationPanel;
    private final LogServicesPanel logServicesPanel;
    private final ExportController exportController;
    private final IPAccessRulesPanel ipAccessRulesPanel;
    private final PasswordServicePanel passwordServicePanel;
    private final ServiceLimitsPanel serviceLimitsPanel;
    private final TriggerListPanel triggerListPanel;
    private final DomainTreeNode domainTreeNode;
    private final DomainTabPanel domainTabPanel;
    private final GroupListPanel groupListPanel;
    private final ReportsPanel reportsPanel;
    private final DomainPanel2 domainPanel2;
    private final DirectoryMonitorsPanel directoryMonitorsPanel;
    public static ReportFormatter reportFormatter;

    /**
     * A throwing panel constructor propagates out and no DomainComponents is produced. The panels
     * receive either the whole descriptor or only its name.
     */
    public DomainComponents(EventContext context, DomainDescriptor domain, ClientSession client)
            throws Throwable {
        domainName = domain.getName();
        statisticsPanel = new StatisticsPanel(context, domain.getName(), client);
        domainPanel = new DomainPanel(context, domain);
        domainConfigurationPanel = new DomainConfigurationPanel(context, domain);
        logServicesPanel = new LogServicesPanel(context, domain);
        // Built through createReportsPanel, which reads the static report fields at this moment.
        reportsPanel = createReportsPanel(context, domain, client);
        exportController = new ExportController(context, domain);
        ipAccessRulesPanel = new IPAccessRulesPanel(context, domain);
        passwordServicePanel = new PasswordServicePanel(context, domain);
        serviceLimitsPanel = new ServiceLimitsPanel(context, domain);
        triggerListPanel = new TriggerListPanel(context, domain);
        domainTreeNode = new DomainTreeNode(context, domain);
        domainTabPanel = new DomainTabPanel(context, domain);
        groupListPanel = new GroupListPanel(context, domain.getName());
        domainPanel2 = new DomainPanel2(context, domain);
        directoryMonitorsPanel = new DirectoryMonitorsPanel(context, domain);
    }

    /**
     * Wires the report views to their presenters. Each background helper (saver, formatter,
     * deleter, reloader) gets its own ProgressBarDialog. VisualReportsPresenter combines them with
     * the shared metrics and the domain.
     */
    private ReportsPanel createReportsPanel(EventContext context, DomainDescriptor domain, ClientSession client) {
        // client must be a JFrame; any other ClientSession implementation fails here with
        // ClassCastException.
        JFrame clientFrame = (JFrame) client;
        ReportDialog view = new ReportDialog(clientFrame);
        // The saver's progress dialog is parented to the report dialog, while the other progress
        // dialogs are parented to the main frame.
        VisualReportSaver reportSaver = new VisualReportSaver(new ProgressBarDialog(view.asJDialog()), context, domain.getName());
        VisualReportPresenter reportPresenter = new VisualReportPresenter(view, reportSaver);
        ReportDataDialog reportDataDialog = new ReportDataDialog(clientFrame);
        // The local is named reportFormatter1 so that it does not shadow the static
        // reportFormatter it wraps.
        VisualReportFormatter reportFormatter1 = new VisualReportFormatter(new ProgressBarDialog(clientFrame), reportFormatter, formatterEnvironment);
        VisualReportDataPresenter reportDataPresenter = new VisualReportDataPresenter(reportDataDialog, reportFormatter1, new CommonPrinter());
        VisualReportDeleter reportDeleter = new VisualReportDeleter(new ProgressBarDialog(clientFrame), context, domain.getName());
        VisualReportsReloader reportsReloader = new VisualReportsReloader(new ProgressBarDialog(clientFrame), context, domain.getName());
        VisualReportsPresenter visualReportsPresenter = new VisualReportsPresenter(reportPresenter, reportDataPresenter, reportDeleter, reportsReloader, metrics, domain);

        return new ReportsPanel(visualReportsPresenter);
    }

    public String getDomainName() {
        return domainName;
    }

    /**
     * Each getter returns the instance built in the constructor, so repeated calls share one
     * panel.
     */
    public JComponent getOverviewPanel() {
        return statisticsPanel;
    }

    public JComponent getConnectionsPanel() {
        return domainPanel;
    }

    public JComponent getEventsPanel() {
        return domainConfigurationPanel;
    }

    public JComponent getFoldersPanel() {
        return logServicesPanel;
    }

    /**
     * ReportsPanel is exposed through asJComponent rather than returned directly like the other
     * panels.
     */
    public JComponent getReportsComponent() {
        return reportsPanel.asJComponent();
    }

    public JComponent getUsersPanel() {
        return exportController;
    }

    public JComponent getGroupsPanel() {
        return ipAccessRulesPanel;
    }

    public JComponent getKeysPanel() {
        return passwordServicePanel;
    }

    public JComponent getLogsPanel() {
        return serviceLimitsPanel;
    }

    public JComponent getAlertsPanel() {
        return triggerListPanel;
    }

    public JComponent getMetricsPanel() {
        return domainTreeNode;
    }

    public JComponent getSecurityPanel() {
        return domainTabPanel;
    }

    public JComponent getSchedulesPanel() {
        return groupListPanel;
    }

    public JComponent getDirectoriesPanel() {
        return domainPanel2;
    }

    public JComponent getStatusPanel() {
        return directoryMonitorsPanel;
    }

    /**
     * Panels are destroyed one after another, so a destroy that throws keeps the later ones from
     * being reached.
     */
    public void destroy() {
        statisticsPanel.destroy();
        domainPanel.destroy();
        domainConfigurationPanel.destroy();
        logServicesPanel.destroy();
        exportController.destroy();
        ipAccessRulesPanel.destroy();
        passwordServicePanel.destroy();
        serviceLimitsPanel.destroy();
        triggerListPanel.destroy();
        domainTreeNode.destroy();
        domainPanel2.destroy();
        domainTabPanel.destroy();
        groupListPanel.destroy();
        directoryMonitorsPanel.destroy();
    }
}
