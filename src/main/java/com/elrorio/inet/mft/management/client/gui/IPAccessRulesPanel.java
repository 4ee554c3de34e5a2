/*
 * Named item that shows a domain's IP access rules in a single-selection table, with actions for
 * working on them. The constructor reads the rules from the domain's IPAccessServiceDescriptor, or
 * uses an empty array, and hands them to an IpAccessRuleListModel shown by a JTable. It then
 * creates the eight actions. Four of them start disabled, and a SelectionButtonsListener given
 * this panel can reach them through the static accessors. The rules field and the model exchange
 * array references: loadRules reads from the model, saveRules writes to it, and setRules replaces
 * both. Labels, layout constraints and the icon path are strings built at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public final class IPAccessRulesPanel extends NamedItem {
    private static final String iconPath = decodeString(decodeChars(""));
    private static final Icon icon = new ImageIcon(IPAccessRulesPanel.class.getClassLoader()
            .getResource(iconPath), "");

    private IPAccessRule[] rules;
    private final IpAccessRuleListModel tableModel;
    private final JTable rulesTable;
    private final Action addAction;
    private final Action removeAction;
    private final Action moveUpAction;
    private final Action editAction;
    private final Action copyAction;
    private final Action exportAction;
    private final Action importAction;
    private final Action clearAction;
    private static final String[] labelKeys = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    public static boolean debugFlag;

    public IPAccessRulesPanel(EventContext context, DomainDescriptor domainDescriptor) {
        super(context, domainDescriptor.getName());
        boolean _debugFlag = debugFlag;
        // The rules must be found before the model is created, because the model is built from
        // them.
        rules = findRules(domainDescriptor);
        tableModel = new IpAccessRuleListModel(this.context, rules);
        rulesTable = new JTable(tableModel);
        addAction = new IPAccessApplyAction(this.context, this);
        removeAction = new CommandAction(this.context, this);
        moveUpAction = new RefreshIpRulesAction(this.context, this);
        // Go by the action types, not the field names. editAction holds a MoveUpAction, copyAction
        // a MoveDownAction, exportAction an AddIpRuleAction2, importAction an EditIpRuleAction and
        // clearAction a RemoveIpRuleAction.
        editAction = new MoveUpAction(this.context, rulesTable, true);
        copyAction = new MoveDownAction(this.context, rulesTable, true);
        exportAction = new AddIpRuleAction2(this.context, rulesTable);
        importAction = new EditIpRuleAction(this.context, rulesTable);
        clearAction = new RemoveIpRuleAction(this.context, rulesTable);


        // configureTable reads columns 0 and 2, so the model must supply at least three columns.
        configureTable();
        initComponents();
        if (AbstractEvent.toggled) {
            debugFlag = !_debugFlag;
        }
    }

    public IPAccessRule[] getRules() {
        // Returns whatever the model holds now, which can differ from the rules field until
        // loadRules is called.
        return tableModel.getRules();
    }

    public void setRules(IPAccessRule[] ipAccessRules) {
        // Null is rejected before either the field or the model is touched.
        Assert.notNull(ipAccessRules);
        rules = ipAccessRules;
        tableModel.setRules(rules);
    }

    public void loadRules() {
        // Copies the model's current array reference into the field. saveRules pushes it back.
        rules = tableModel.getRules();
    }

    public void saveRules() {
        tableModel.setRules(rules);
    }

    public void showMenu(Component component, int x, int y) {
        // A new popup is built on every call. It holds only the add and remove actions, shown in
        // plain font.
        JPopupMenu popup = new JPopupMenu();

        JMenuItem addItem = new JMenuItem(addAction);
        addItem.setFont(addItem.getFont().deriveFont(Font.PLAIN));
        popup.add(addItem);

        JMenuItem removeItem = new JMenuItem(removeAction);
        removeItem.setFont(removeItem.getFont().deriveFont(Font.PLAIN));
        popup.add(removeItem);

        popup.show(component, x, y);
    }


    public String getText() {
        // The text shown for this item is the third label key, through toString.
        return toString();
    }


    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return labelKeys[2];
    }

    private void configureTable() {
        // Single selection lets the selection listener treat the one selected row as the target of
        // the selection-dependent actions.
        rulesTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        rulesTable.setIntercellSpacing(new Dimension(0, 0));
        // Blocking column reordering keeps the view column indices 0 and 2, used below, pointing
        // at the same columns.
        rulesTable.getTableHeader().setReorderingAllowed(false);
        rulesTable.getColumnModel().getColumn(0).setMinWidth(10);
        rulesTable.getColumnModel().getColumn(0).setPreferredWidth(10);
        rulesTable.getColumnModel().getColumn(2).setMinWidth(10);
        rulesTable.getColumnModel().getColumn(2).setPreferredWidth(10);
        // The listener is given the panel so it can reach the four actions through the
        // package-level accessors below.
        rulesTable.getSelectionModel().addListSelectionListener(new SelectionButtonsListener(this));
    }

    private void initComponents() {
        // These four actions stay disabled until the table selection changes.
        editAction.setEnabled(false);
        copyAction.setEnabled(false);
        importAction.setEnabled(false);
        clearAction.setEnabled(false);

        // tabbedPane is inherited and not declared here. The table panel is added as a tab titled
        // with this item's text.
        tabbedPane.addTab(toString(), createTablePanel());
        // The label keys serve as BorderLayout constraints. Index 0 is used for the toolbar and
        // for the button row under the table.
        add(createToolbar(), labelKeys[0]);
    }

    private JComponent createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        // Index 1 places the scrolling table. Index 0 places the button row, so the two go to
        // different regions.
        panel.add(new JScrollPane(rulesTable), labelKeys[1]);
        panel.add(createActionButtonsPanel(), labelKeys[0]);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    private JPanel createActionButtonsPanel() {
        // The left-aligned group holds the actions typed as add, edit and remove rule.
        JPanel groupButtons = UITools.createButtonsPanel(
                new JButton[]{new JButton(exportAction), new JButton(importAction), new JButton(clearAction)},
                SwingConstants.LEFT
        );

        // The centered group holds the refresh and the two move actions.
        JPanel singleButtons = UITools.createButtonsPanel(
                new JButton[]{new JButton(moveUpAction), new JButton(editAction), new JButton(copyAction)},
                SwingConstants.CENTER
        );

        JPanel panel = UITools.createHorizontalPanel(
                new JComponent[]{singleButtons, groupButtons},
                17,
                false
        );

        // The 12-pixel top gap separates the buttons from the table above.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

        return panel;
    }

    private JPanel createToolbar() {
        JPanel panel = UITools.createButtonsPanel(
                new JButton[]{new JButton(addAction), new JButton(removeAction)},
                SwingConstants.LEFT
        );
        // Same 12-pixel top gap as the action button row.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

        return panel;
    }

    private IPAccessRule[] findRules(DomainDescriptor serverDescriptor) {
        // The cast assumes findServiceDescriptor returns an IPAccessServiceDescriptor for that
        // class argument.
        IPAccessServiceDescriptor accessServiceDescriptor =
                (IPAccessServiceDescriptor) serverDescriptor.findServiceDescriptor(IPAccessServiceDescriptor.class);
        // Falls back to an empty array, so the model never receives null from here.
        return accessServiceDescriptor != null ? accessServiceDescriptor.getRules() : new IPAccessRule[0];
    }

    /**
     * Package-level accessors expose the table and the four selection-dependent actions without
     * widening the fields' visibility.
     */
    static JTable rulesTableOf(IPAccessRulesPanel panel) {
        return panel.rulesTable;
    }

    static Action editActionOf(IPAccessRulesPanel panel) {
        return panel.editAction;
    }

    static Action copyActionOf(IPAccessRulesPanel panel) {
        return panel.copyAction;
    }

    static Action importActionOf(IPAccessRulesPanel panel) {
        return panel.importAction;
    }

    static Action clearActionOf(IPAccessRulesPanel panel) {
        return panel.clearAction;
    }

    // First step of the string decoding: a single character is xored on its own.
    private static char[] decodeChars(String encoded) {
        // Only a single character is changed here. Other lengths are returned as they came in.
        char[] buf = encoded.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 9;
        }

        return buf;
    }

    // Second step of the string decoding: xor with a five-value rolling key.
    private static String decodeString(char[] value) {
        char[] result = value;
        int length = result.length;
        for (int i = 0; i < length; i++) {
            // The array is changed in place, with a key that repeats every five positions.
            result[i] ^= i % 5 == 0 ? 6 : i % 5 == 1 ? 127 : i % 5 == 2 ? 112 : i % 5 == 3 ? 78 : 9;
        }
        return new String(result).intern();
    }
}
