package com.elrorio.util.gui.containers;

import java.awt.Component;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders a {@link ComponentTree$Item} with its text, and its icon (the expanded one when open).
 */
public class ComponentTree$ItemCellRenderer extends DefaultTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                  boolean leaf, int row, boolean focused) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focused);
        Object item = ((DefaultMutableTreeNode) value).getUserObject();
        if (item instanceof ComponentTree$Item) {
            ComponentTree$Item treeItem = (ComponentTree$Item) item;
            setText(treeItem.getText());
            setIcon(expanded && treeItem.getExpandedIcon() != null ? treeItem.getExpandedIcon() : treeItem.getIcon());
        }
        return this;
    }

}
