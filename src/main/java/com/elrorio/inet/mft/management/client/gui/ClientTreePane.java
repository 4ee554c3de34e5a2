/*
 * Navigation tree for one client session, rooted in a popup tree item built from the context and
 * session. addNodes hangs each ClientNodeSet's overview panel under the root and fourteen further
 * panels as children of that overview. removeNodes takes the same fifteen panels out again,
 * children first and the overview last.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientNodeSet;
import com.elrorio.inet.mft.management.client.ClientSession;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.JComponent;

final class ClientTreePane extends TreeNavigationPane {

    public ClientTreePane(EventContext context, ClientSession session) {
        super(new PopupTreeItem(context, session));

        setBorder(UITools.createRecommendedBorder());
    }

    /**
     * The overview component is added first because it is the parent of every other panel of the
     * set. The children are attached in exactly the sequence written below.
     */
    public void addNodes(ClientNodeSet nodeSet) {
        final JComponent component = nodeSet.getOverviewPanel();
        addNode(getRoot(), component);
        addNode(component, nodeSet.getConnectionsPanel());
        addNode(component, nodeSet.getEventsPanel());
        addNode(component, nodeSet.getFoldersPanel());
        addNode(component, nodeSet.getReportsComponent());
        addNode(component, nodeSet.getUsersPanel());
        addNode(component, nodeSet.getGroupsPanel());
        addNode(component, nodeSet.getKeysPanel());
        addNode(component, nodeSet.getLogsPanel());
        addNode(component, nodeSet.getAlertsPanel());
        addNode(component, nodeSet.getMetricsPanel());
        addNode(component, nodeSet.getSecurityPanel());
        addNode(component, nodeSet.getSchedulesPanel());
        addNode(component, nodeSet.getDirectoriesPanel());
        addNode(component, nodeSet.getStatusPanel());
    }

    /**
     * Removes the fourteen children before their overview parent, in close to the reverse of
     * addNodes order. Any panel added there must also be listed here, or it stays in the tree
     * after the set is removed.
     */
    public void removeNodes(ClientNodeSet nodeSet) {
        removeNode(nodeSet.getStatusPanel());
        removeNode(nodeSet.getDirectoriesPanel());
        removeNode(nodeSet.getSchedulesPanel());
        removeNode(nodeSet.getSecurityPanel());
        removeNode(nodeSet.getMetricsPanel());
        removeNode(nodeSet.getAlertsPanel());
        removeNode(nodeSet.getKeysPanel());
        removeNode(nodeSet.getLogsPanel());
        removeNode(nodeSet.getGroupsPanel());
        removeNode(nodeSet.getUsersPanel());
        removeNode(nodeSet.getReportsComponent());
        removeNode(nodeSet.getFoldersPanel());
        removeNode(nodeSet.getEventsPanel());
        removeNode(nodeSet.getConnectionsPanel());
        removeNode(nodeSet.getOverviewPanel());
    }
}
