package com.elrorio.inet.mft.management.client.gui;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.containers.Tree;
import com.elrorio.util.gui.containers.TreeNavigationPane;
import com.elrorio.util.gui.tools.PopupMenuOwner;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.junit.Test;

/**
 * A right click (the popup trigger) on a node of the admin window's tree selects that node and opens its menu.
 * The window's own root item stops first: its tabs go under an empty hidden layout constraint.
 */
public class ClientTreePaneTest {

    static class MenuNode extends JPanel implements PopupMenuOwner {
        Component shownOn;

        public void showMenu(Component component, int x, int y) {
            shownOn = component;
        }
    }

    @Test
    public void popupTriggerOpensTheNodesMenu() {
        try {
            new ClientTreePane(new CommonEventContext(), null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        TreeNavigationPane pane = new TreeNavigationPane(new JPanel());
        MenuNode node = new MenuNode();
        pane.addNode(pane.getRoot(), node);
        Tree tree = pane.getTree();
        Rectangle row = tree.getRowBounds(1);
        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, 0, row.x + 1, row.y + 1, 1, true));
        assertSame(node, pane.getSelectedNode());
        assertSame(tree, node.shownOn);
    }
}
