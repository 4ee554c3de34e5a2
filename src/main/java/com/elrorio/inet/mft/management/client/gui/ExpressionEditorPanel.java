/*
 * Editor for a workflow expression held as a tree of ExpressionNode objects. The tree on the left
 * mirrors the node hierarchy, and the condition editor on the right edits whichever node is
 * selected. updateSelected writes the edited condition back into that node and rebuilds the tree.
 * An output area shows the whole expression as text. loadProperties narrows the offered properties
 * to one target class for both the condition editor and the test action.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.gui.containers.Tree;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.ExpressionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class ExpressionEditorPanel extends ContextPanel2 {

    /**
     * Resource keys, resolved to display text through StringResource against the context.
     */
    public static final String titleKey = decodeString(xorChars(""));
    public static final String descriptionKey = decodeString(xorChars(""));
    public static final String treeTitleKey = decodeString(xorChars(""));
    public static final String editorTitleKey = decodeString(xorChars(""));

    /**
     * A zero minimum size lets the split pane's divider collapse either side completely.
     */
    private static final Dimension minimumSize = new Dimension(0, 0);
    private static final int dividerLocation = 170;
    private static final int textRows = 4;
    /**
     * Only properties of these primitive types or String are offered to the condition editor.
     */
    private static final Class[] readableTypes = new Class[]{Boolean.TYPE, Byte.TYPE, Short.TYPE, Integer.TYPE, Long.TYPE, String.class};

    private final ConditionEditorPanel propertyTable;
    private final JTextArea outputArea;
    private final ExpressionTestAction evaluateAction;
    private final String displayName;
    private final String description;
    private final Collection<ObjectProperty> properties;
    private Tree tree;
    /**
     * Null until setExpression runs; getExpression dereferences it unchecked, so setExpression or
     * resetExpression must be called first.
     */
    private ExpressionNode expressionNode;

    static private final String[] strings = new String[]{
    decodeString(xorChars("")),
    decodeString(xorChars("")),
    decodeString(xorChars("")),
    decodeString(xorChars("")),
    decodeString(xorChars(""))
    };

    public ExpressionEditorPanel(EventContext context, Collection<ObjectProperty> properties) {
        super(context, new JPanel(new BorderLayout(0, 12)));
        // shared flow flag; when set, the event flag is toggled and loops stop after one pass
        int flowState = AbstractPropertyPanel.flowState;
        this.properties = properties;
        tree = new Tree(strings[0]);
        JPanel rightPanel;
        // The forwarder receives this panel and calls the static forwardSelectionChanged, which
        // reaches the private selection handler.
        tree.addTreeSelectionListener(new TreeSelectionForwarder(this));
        propertyTable = new ConditionEditorPanel(this.context);
        evaluateAction = new ExpressionTestAction(this.context, this);

        JButton resetButton = new JButton(new ExecuteServiceAction(this.context, this));
        JButton clearButton = new JButton(new DisconnectAction(this.context, this));
        JButton updateButton = new JButton(evaluateAction);

        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[]{resetButton, clearButton, updateButton}, 2);
        
        outputArea = new JTextArea();
        
        outputArea.setRows(textRows);
        outputArea.setEditable(false);
        outputArea.setBackground(Color.WHITE);

        JPanel actions = new JPanel(new BorderLayout(0, 12));
        actions.add(buttonsPanel, strings[1]);
        actions.add(new JScrollPane(outputArea), strings[2]);

        JPanel treePanel = new JPanel(new BorderLayout(0, 12));
        treePanel.setBorder(BorderFactory.createTitledBorder(new StringResource(this.context, treeTitleKey).toString()));
        treePanel.add(new JScrollPane(tree), strings[2]);
        treePanel.setMinimumSize(minimumSize);

        rightPanel = new JPanel(new BorderLayout(0, 12));
        rightPanel.setBorder(BorderFactory.createTitledBorder(new StringResource(this.context, editorTitleKey).toString()));
        rightPanel.add(propertyTable, strings[2]);
        rightPanel.add(actions, strings[3]);
        rightPanel.setMinimumSize(minimumSize);

        // 1 is JSplitPane.HORIZONTAL_SPLIT, so the tree panel sits left and the editor right.
        JSplitPane splitPane = new JSplitPane(1);
        splitPane.setDividerSize(5);
        splitPane.setDividerLocation(dividerLocation);
        splitPane.setOneTouchExpandable(true);
        splitPane.setContinuousLayout(true);
        splitPane.setLeftComponent(treePanel);
        splitPane.setRightComponent(rightPanel);
        body.add(splitPane, strings[2]);

        displayName = new StringResource(this.context, titleKey).toString();
        description = new StringResource(this.context, descriptionKey).toString();
        header.addContentLabel(displayName, description);
        if (flowState != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    /**
     * Adds nodes in pre-order: this node under its parent, then its left subtree, then its right.
     * A null child ends that branch.
     */
    private void addNodeTree(ExpressionNode parent, ExpressionNode node) {
        if (node == null) {
            return;
        }

        tree.addNode(parent, node);
        addNodeTree(node, node.getLeft());
        addNodeTree(node, node.getRight());
    }

    public UnaryFunction<ExpressionContext, Object> getExpression() {
        return expressionNode.toExpression();
    }

    /**
     * Replaces the whole expression: the condition editor is loaded with the new root, and the
     * tree and output text are rebuilt.
     */
    public void setExpression(UnaryFunction<ExpressionContext, Object> expression) {
        expressionNode = new ExpressionNode(expression);
        propertyTable.loadCondition(expressionNode);
        refreshTree();
    }

    public void resetExpression() {
        // The default expression is the constant TRUE.
        setExpression(new ConstantExpression(Boolean.TRUE));
    }

    /**
     * Does nothing without a selection. Otherwise the editor's condition replaces the selected
     * node's expression, and the tree and output are redrawn from the root.
     */
    public void updateSelected() {
        ExpressionNode selectedNode = getSelectedNode();
        if (selectedNode != null) {
            selectedNode.setExpression(propertyTable.buildCondition());
            refreshTree();
        }
    }

    /**
     * The same filtered list goes to the condition editor and to the test action, so both see one
     * property set.
     */
    public void loadProperties(Class clazz) {
        Collection<ObjectProperty> filteredProperties = filterProperties(clazz, properties);
        propertyTable.setTargetClass(clazz, filteredProperties);
        evaluateAction.setProperties(filteredProperties);
    }

    public String getDescription() {
        return description;
    }

    public boolean isCorrect() {
        return true;
    }

    @Override
    public String toString() {
        return displayName;
    }

    /**
     * For FileUploadEvent the list starts with the properties given to the constructor; for any
     * other class it starts empty. Readable properties of the target class for each type in
     * readableTypes are added, entries named strings[4] are dropped, and the list is sorted by
     * ObjectProperty's natural order.
     */
    private Collection<ObjectProperty> filterProperties(Class targetClass, Collection<ObjectProperty> properties) {
        int flowState = AbstractPropertyPanel.flowState;
        List<ObjectProperty> objectProperties = targetClass == FileUploadEvent.class ? new LinkedList<ObjectProperty>(properties) : new LinkedList<ObjectProperty>();

        for (Class readableType : readableTypes) {
            objectProperties.addAll(CollectionTools.list(ObjectProperty.getReadableProperties(targetClass, readableType)));
            if (flowState != 0) {
                break;
            }
        }

        for (int i=0; i<objectProperties.size(); i++) {
            if (objectProperties.get(i).getName().equals(strings[4])) {
                objectProperties.remove(i);
            }
            if (flowState != 0) {
                break;
            }
        }

        Collections.sort(objectProperties);

        return objectProperties;
    }

    /**
     * With no expression yet there is nothing to draw. Otherwise the tree is cleared and rebuilt
     * from the root, and the output area shows the text of the expression rebuilt from the nodes.
     */
    private void refreshTree() {
        if (expressionNode == null) {
            return;
        }

        tree.clearNodes();
        tree.setRoot(expressionNode);
        addNodeTree(expressionNode, expressionNode.getLeft());
        addNodeTree(expressionNode, expressionNode.getRight());
        tree.revalidate();
        tree.repaint();
        outputArea.setText(getExpression().toString());
    }

    /**
     * Assumes each tree node is a DefaultMutableTreeNode whose user object is an ExpressionNode;
     * any other node fails the casts.
     */
    private ExpressionNode getSelectedNode() {
        TreePath selectionPath = tree.getSelectionPath();
        if (selectionPath == null) {
            return null;
        }

        return (ExpressionNode)((DefaultMutableTreeNode)selectionPath.getLastPathComponent()).getUserObject();
    }

    private void onSelectionChanged(TreeSelectionEvent event) {
        ExpressionNode selectedNode = getSelectedNode();
        if (selectedNode != null) {
            propertyTable.loadCondition(selectedNode);
        }
    }

    static void forwardSelectionChanged(ExpressionEditorPanel panel, TreeSelectionEvent event) {
        panel.onSelectionChanged(event);
    }

    static private char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0]^=13;
        }
        return chars;
    }
    static private String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // Each char is XORed in place with a key chosen by its index modulo 5, and the result
            // is interned.
            chars[i] ^= i % 5 == 0 ? 58 : i % 5 == 1 ? 26 : i % 5 == 2 ? 1 : i % 5 == 3 ? 100 : 13;
        }
        return new String(chars).intern();
    }
}
