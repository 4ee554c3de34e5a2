package com.elrorio.inet.mft.management.client;

import javax.swing.JComponent;

/**
 * The navigation nodes of one domain in the admin client: an overview node and its children.
 */
public interface ClientNodeSet {

    String getDomainName();

    JComponent getOverviewPanel();

    JComponent getConnectionsPanel();

    JComponent getEventsPanel();

    JComponent getFoldersPanel();

    JComponent getReportsComponent();

    JComponent getUsersPanel();

    JComponent getGroupsPanel();

    JComponent getKeysPanel();

    JComponent getLogsPanel();

    JComponent getAlertsPanel();

    JComponent getMetricsPanel();

    JComponent getSecurityPanel();

    JComponent getSchedulesPanel();

    JComponent getDirectoriesPanel();

    JComponent getStatusPanel();

    void destroy();
}
