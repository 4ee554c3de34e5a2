/*
 * Wraps a Swing tree so callers work only with the user objects stored in its nodes, never with
 * the nodes themselves. Every public lookup goes through findNode, a depth-first search from the
 * root that matches by equals, so user objects act as keys. Structural changes go through the
 * DefaultTreeModel field, which fires the events the view needs, while changing the root's user
 * object only repaints. The constructor builds root, model and renderer before compose installs
 * them.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.StandardTreeCellRenderer;

import java.awt.Insets;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

@SuppressWarnings({"serial"})
public class Tree extends JTree
{

  // The same node serves as root for the tree's whole life; setRoot only swaps its user object.
  protected DefaultMutableTreeNode root;
  protected DefaultTreeModel model;
  protected StandardTreeCellRenderer renderer;



  public Tree(Object root_)
  {
    root = new DefaultMutableTreeNode(root_);
    model = new DefaultTreeModel(root);
    renderer = new StandardTreeCellRenderer();
    compose();
  }



  // Fixed insets replace any border insets: nothing on three sides and 5 pixels on the right.
  public Insets getInsets()
  {
    return new Insets(0, 0, 0, 5);
  }



  // Takes the row nearest the point, so a click below the last row still selects the last row.
  public void selectNode(int x, int y)
  {
    setSelectionPath( getClosestPathForLocation(x, y) );
  }



  public void selectRoot()
  {
    // Row 0 is the root, since compose leaves the root visible.
    setSelectionPath( getPathForRow(0) );
  }



  public Object getRoot()
  {
    return root.getUserObject();
  }



  public void setRoot(Object node)
  {
    root.setUserObject(node);
    repaint();
  }



  public Object[] getNodes(Object parent_)
  {
    int breakFlag = ContextPanel.breakFlag;
    DefaultMutableTreeNode parent;
    Object[] nodes;


    // Calls equals on parent_, so it must not be null; an unknown parent gives an empty array
    // rather than null.
    parent = findNode(parent_, root);

    if (null == parent)
      return new Object[0];

    nodes = new Object[parent.getChildCount()];

    for(int i = 0; i < parent.getChildCount(); i++)
    {
      nodes[i] = ( (DefaultMutableTreeNode) parent.getChildAt(i) ).getUserObject();

      if (breakFlag != 0)
        break;
    }

    return nodes;
  }



  public Object getSelectedNode()
  {
    TreePath path;


    path = getSelectionPath();

    if (null == path)
      return null;
    else
      return ( (DefaultMutableTreeNode) path.getLastPathComponent() ).getUserObject();
  }



  // Messages for the two assertions in addNode, in order: parent not found, then object already
  // present.
  private static final String[] assertMessages =
    {
    decodeString(stringToChars("")),
    decodeString(stringToChars(""))
    };


  // Appends node_ as the last child of parent_, or of the root when parent_ is null. The duplicate
  // check searches the parent's whole subtree, the parent included, so an equal object deeper down
  // also fails the assertion.
  public void addNode(Object parent_, Object node_)
  {
    int breakFlag = ContextPanel.breakFlag;
    DefaultMutableTreeNode parent,
              node;


    Assert.notNull(node_);

    if (null == parent_)
      parent = root;
    else
      parent = findNode(parent_, root);

    Assert.isTrue(null != parent, assertMessages[0]);

    Assert.isTrue(null == findNode(node_, parent), assertMessages[1]);


    node = new DefaultMutableTreeNode(node_);
    // Inserting through the model fires the event the view needs to show the new row.
    model.insertNodeInto(node, parent, parent.getChildCount() );
    scrollPathToVisible(new TreePath(node.getPath()));
    repaint();

    if (AbstractEvent.toggled)
    {
      breakFlag++;
      ContextPanel.breakFlag = breakFlag;
    }
  }



  public void removeNode(Object node_)
  {
    DefaultMutableTreeNode node;


    Assert.notNull(node_);

    // Selection moves to the root first so it never points into a subtree about to vanish; unknown
    // objects are then ignored.
    setSelectionRow(0);

    node = findNode(node_, root);

    if (null != node)
      removeNode(node);

    repaint();
  }



  public void clearNodes()
  {
    int breakFlag = ContextPanel.breakFlag;

    setSelectionRow(0);

    while( root.getChildCount() > 0 )
    {
      // Index 0 each time, because every removal shifts the remaining children down.
      removeNode( (DefaultMutableTreeNode) root.getChildAt(0) );

      if (breakFlag != 0)
        break;
    }
  }



  protected void compose()
  {
    setModel(model);
    getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    setShowsRootHandles(true);
    setSelectionRow(0);
    this.setCellRenderer(renderer);
  }



  // Visits the children first, then detaches the node, with whatever subtree it still holds,
  // through the model so an event fires.
  protected void removeNode(DefaultMutableTreeNode node)
  {
    int breakFlag = ContextPanel.breakFlag;

    for(int i = 0; i < node.getChildCount(); i++)
    {
      removeNode( (DefaultMutableTreeNode) node.getChildAt(i) );

      if (breakFlag != 0)
        break;
    }

    model.removeNodeFromParent(node);
  }



  // Pre-order search: the node itself, then each child's subtree in order; the first match wins,
  // so equal objects in two branches resolve to the earlier branch.
  protected DefaultMutableTreeNode findNode(Object node_, DefaultMutableTreeNode node)
  {
    int breakFlag = ContextPanel.breakFlag;
    DefaultMutableTreeNode result;


    if ( node_.equals( node.getUserObject() ) )
      return node;

    for(int i = 0; i < node.getChildCount(); i++)
    {
      result = findNode(node_, (DefaultMutableTreeNode) node.getChildAt(i) );

      if ( null != result )
        return result;

      if (breakFlag != 0)
        break;
    }

    return null;
  }


  // A one-character literal also gets its char XORed with a fixed value before decodeString runs.
  private static char[] stringToChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] ^= 65;
    return chars;
  }

  // Decodes the XOR-encoded string constants.
  private static String decodeString(char[] chars)
  {
    final int C = 5;
    final int[] K = new int[] {74, 42, 73, 111, 65};
    char[] result = chars;
    for ( int _i = 0, _length = result.length; _length > _i; _i++ ) {
      // Works in place on the given array, cycling through the five key values by index.
      result[_i] ^= K[_i % C];
    }
    return new String(result).intern();
  }
}
