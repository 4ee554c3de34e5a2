package com.elrorio.util.gui.containers;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import com.elrorio.util.gui.tools.PopupMenuOwner;

/**
 * A tree of components at the left; the component selected in it shows at the right.
 */
public class TreeNavigationPane extends JPanel implements TreeSelectionListener {

    private final Tree tree;
    private final JPanel cards = new JPanel(new CardLayout());

    public TreeNavigationPane(JComponent root) {
        super(new BorderLayout());
        tree = new Tree(root);
        cards.add(root, cardName(root));
        tree.addTreeSelectionListener(this);
        tree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent event) {
                showMenu(event);
            }

            public void mouseReleased(MouseEvent event) {
                showMenu(event);
            }
        });
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), cards), BorderLayout.CENTER);
    }

    public Tree getTree() {
        return tree;
    }

    public JComponent getRoot() {
        return (JComponent) tree.getRoot();
    }

    /** @return the component selected, or null */
    public JComponent getSelectedNode() {
        return (JComponent) tree.getSelectedNode();
    }

    public void addNode(JComponent parent, JComponent node) {
        tree.addNode(parent, node);
        cards.add(node, cardName(node));
    }

    public void removeNode(JComponent node) {
        tree.removeNode(node);
        cards.remove(node);
    }

    public void valueChanged(TreeSelectionEvent event) {
        JComponent selected = getSelectedNode();
        if (selected != null) {
            ((CardLayout) cards.getLayout()).show(cards, cardName(selected));
        }
    }

    /** On the popup trigger, selects the node under the mouse and shows its menu, if it has one. */
    private void showMenu(MouseEvent event) {
        if (event.isPopupTrigger()) {
            tree.selectNode(event.getX(), event.getY());
            if (getSelectedNode() instanceof PopupMenuOwner) {
                ((PopupMenuOwner) getSelectedNode()).showMenu(tree, event.getX(), event.getY());
            }
        }
    }

    private static String cardName(JComponent component) {
        return Integer.toHexString(System.identityHashCode(component));
    }

}
