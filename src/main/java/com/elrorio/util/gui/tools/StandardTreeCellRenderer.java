package com.elrorio.util.gui.tools;

import java.awt.Component;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders a tree node: a {@link TreeItem} with its own text and icon.
 */
public class StandardTreeCellRenderer extends DefaultTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                  boolean leaf, int row, boolean focused) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focused);
        Object item = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : value;
        if (item instanceof TreeItem) {
            setText(((TreeItem) item).getText());
            if (((TreeItem) item).getIcon() != null) {
                setIcon(((TreeItem) item).getIcon());
            }
        }
        return this;
    }

}
