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

    public void addNodes(ClientNodeSet nodeSet) {
        final JComponent component = nodeSet.getRootComponent();
        addNode(getRoot(), component);
        addNode(component, nodeSet.getFirstChild());
        addNode(component, nodeSet.getSecondChild());
        addNode(component, nodeSet.getThirdChild());
        addNode(component, nodeSet.getFourthChild());
        addNode(component, nodeSet.getFifthChild());
        addNode(component, nodeSet.getSixthChild());
        addNode(component, nodeSet.getSeventhChild());
        addNode(component, nodeSet.getEighthChild());
        addNode(component, nodeSet.getNinthChild());
        addNode(component, nodeSet.getTenthChild());
        addNode(component, nodeSet.getEleventhChild());
        addNode(component, nodeSet.getTwelfthChild());
        addNode(component, nodeSet.getThirteenthChild());
        addNode(component, nodeSet.getFourteenthChild());
    }

    public void removeNodes(ClientNodeSet nodeSet) {
        removeNode(nodeSet.getFourteenthChild());
        removeNode(nodeSet.getThirteenthChild());
        removeNode(nodeSet.getTwelfthChild());
        removeNode(nodeSet.getEleventhChild());
        removeNode(nodeSet.getTenthChild());
        removeNode(nodeSet.getNinthChild());
        removeNode(nodeSet.getSeventhChild());
        removeNode(nodeSet.getEighthChild());
        removeNode(nodeSet.getSixthChild());
        removeNode(nodeSet.getFifthChild());
        removeNode(nodeSet.getFourthChild());
        removeNode(nodeSet.getThirdChild());
        removeNode(nodeSet.getSecondChild());
        removeNode(nodeSet.getFirstChild());
        removeNode(nodeSet.getRootComponent());
    }
}
