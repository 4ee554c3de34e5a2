/*
 * Keeps a tree of ComponentTree$Item objects in a DefaultTreeModel, where each node's user object
 * is one item. Items are found by equals() in a depth-first search from the root. New items are
 * inserted under a parent found that way, and items are removed together with their subtrees
 * through the model, so the tree view gets model events. The constructor builds the root node and
 * the model before compose() installs them with single selection and the custom cell renderer. The
 * selection methods convert between tree paths and the items stored in the nodes.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;

import java.awt.Insets;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/** Panel-containing tree. */
public class ComponentTree extends JTree {

    /**
     * The root node stays the same for the life of the tree; setRoot only replaces its user
     * object.
     */
    protected DefaultMutableTreeNode root;

    /**
     * All inserts and removals go through this model so that JTree listeners are notified.
     */
    protected DefaultTreeModel model;


    /**
     * Creates root tree without any panels.
     *
     * @param rootItem root item
     */
    public ComponentTree(ComponentTree$Item rootItem) {
        root = new DefaultMutableTreeNode(rootItem);
        model = new DefaultTreeModel(root);
        // Must run after the model exists, because compose() passes it to setModel.
        compose();
    }


    @Override
    public Insets getInsets() {
        // Only the right side gets a 5-pixel inset; the other sides are zero. A new Insets object
        // is returned on every call.
        int INDENT = 5;
        return new Insets(0, 0, 0, INDENT);
    }


    /** Returns current root. */
    public ComponentTree$Item getRoot() {
        // The cast holds because the root's user object is only ever set from a
        // ComponentTree$Item, either in the constructor or in setRoot.
        return (ComponentTree$Item) root.getUserObject();
    }


    /**
     * Sets tree root node.
     * @param item root item
     */
    public void setRoot(ComponentTree$Item item) {
        // Setting a node's user object fires no model event, so the repaint below is what shows
        // the new root.
        root.setUserObject(item);
        repaint();
    }


    /**
     * Adds specified panel into specified parent node.
     *
     * @param parentItem where to add panel. If <code>null</code>, adds to a root.
     * @param itemNode panel node to add.
     */
    public void addNode(ComponentTree$Item parentItem, ComponentTree$Item itemNode) {
        Assert.notNull(itemNode);
        // A null parent means the root. Otherwise the parent is searched for from the root and may
        // come back null, which the next check rejects.
        DefaultMutableTreeNode parent = parentItem != null ?
            findNode(parentItem, root) :
            root;
        Assert.isTrue(parent != null, strings[0]);
        // The duplicate check starts at the parent, so it only looks inside that parent's subtree.
        Assert.isTrue(findNode(itemNode, parent) == null, strings[1]);
        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(itemNode);
        // Appends at index getChildCount(), which makes the new node the last child.
        model.insertNodeInto(childNode, parent, parent.getChildCount());
        // Expands the ancestors and scrolls so that the new node is visible.
        scrollPathToVisible(new TreePath(childNode.getPath()));
        repaint();
    }


    /** Remove specified panel node from a tree. */
    public void removeNode(ComponentTree$Item item) {
        Assert.notNull(item);
        // The selection is moved to the first row before anything is removed.
        setSelectionRow(0);
        DefaultMutableTreeNode node = findNode(item, root);
        // An item that is not in the tree is ignored without error.
        if (node != null) {
            removeNode(node);
        }
        repaint();
    }


    /** Removes all nodes from the tree. */
    public void clearNodes() {
        setSelectionRow(0);
        // Always removes child 0 until the root has no children left, so index shifts after each
        // removal do not matter.
        while (root.getChildCount() > 0) {
            removeNode((DefaultMutableTreeNode) root.getChildAt(0));
        }
    }


    /** Returns currently selected node. Returns null if nothing selected. */
    public ComponentTree$Item getSelectedNode() {
        TreePath path = getSelectionPath();
        if (path == null) {
            return null;
        }
        // The cast to DefaultMutableTreeNode holds because the model only ever holds nodes of that
        // type.
        return (ComponentTree$Item) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
    }


    /**
     * Selects node at specified point in a tree.
     *
     * @param x x coordinate, in pixels
     * @param y y coordinate, in pixels
     */
    public void selectNode(int x, int y) {
        // A point below the last row selects the nearest row. If the tree has no rows, the path is
        // null and the selection is cleared.
        setSelectionPath(getClosestPathForLocation(x, y));
    }


    /** Selects root element. */
    public void selectRoot() {
        // If there are no rows, getPathForRow returns null and the selection is cleared.
        setSelectionPath(getPathForRow(0));
    }


    private void compose() {
        setModel(model);
        // Single selection matches getSelectedNode, which reads only one path.
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        setShowsRootHandles(true);
        setSelectionRow(0);

        setCellRenderer(new ComponentTree$ItemCellRenderer());
    }


    private void removeNode(DefaultMutableTreeNode node) {
        for (int i = 0; i < node.getChildCount(); i++) {
            removeNode((DefaultMutableTreeNode) node.getChildAt(i));
        }
        // Removing the node through the model takes it off its parent together with whatever
        // children it still holds, and fires the removal event.
        model.removeNodeFromParent(node);
    }


    /**
     * Pre-order depth-first search. It returns the first node whose user object equals the item,
     * or null if there is none. The item must be non-null, which every caller ensures.
     */
    private DefaultMutableTreeNode findNode(ComponentTree$Item item, DefaultMutableTreeNode node) {
        if (item.equals(node.getUserObject())) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            DefaultMutableTreeNode found = findNode(item, (DefaultMutableTreeNode) node.getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }


    /**
     * Holds the messages for the two asserts in addNode.
     */
    private static final String[] strings;
    static {
        strings = new String[] {
                decodeString(stringToChars("")),
                decodeString(stringToChars("")),
        };
    }


    private static char[] stringToChars(String string) {
        char[] charArray = string.toCharArray();
        // Only an input of exactly one character is XORed with 6 here. Longer input passes through
        // unchanged.
        if (charArray.length == 1) {
            charArray[0] ^= 6;
        }
        return charArray;
    }


    /**
     * Each character is XORed with a key chosen by its index mod 5; for example index 7 gives 7 %
     * 5 = 2, so key 79. The result is interned.
     */
    private static String decodeString(char[] string) {
        for (int i = 0, length = string.length; i < length; i++) {
            char aString = string[i];
            switch (i % 5) {
                case 0  : aString ^= 96;        break;
                case 1  : aString ^= 98;        break;
                case 2  : aString ^= 79;        break;
                case 3  : aString ^= 76;        break;
                default  : aString ^= 6;     break;
            }
            string[i] = aString;
        }
        return new String(string).intern();
    }

}
