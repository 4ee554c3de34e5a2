package com.elrorio.util.gui.containers;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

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

    private static String cardName(JComponent component) {
        return Integer.toHexString(System.identityHashCode(component));
    }

}
