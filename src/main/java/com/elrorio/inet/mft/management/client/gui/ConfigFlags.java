/*
 * Panel for viewing and editing an ordered list of IP access rules in a single-selection table
 * with a button row below it. The table is backed by a rule model built from the given rules, and
 * five actions share the table, built from MoveUpAction, MoveDownAction, AddIpRuleAction,
 * EditIPAccessRuleAction and AccessRuleRemoveAction. All actions except the add action start
 * disabled. A ConfigTableSelectionListener receives this panel, and package-level static accessors
 * expose the table and those four actions. getRules reads the current rules back from the model.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Composite panel that displays and edits IPAccessRule objects.
 */
public final class ConfigFlags extends ContextPanel {
    public static boolean stopEarly;

    public static boolean checkedFlag = false;

    /**
     * Holds the rule list; the table displays it and every action reaches it through the table.
     */
    private final IpAccessRuleTableModel ruleModel;
    private final JTable table;
    private final Action firstAction;
    private final Action secondAction;
    private final Action addAction;
    private final Action removeAction;
    private final Action moveAction;

    /**
     * labels[0] is the panel's toString text; labels[2] and labels[1] are the BorderLayout
     * placements for the table and the button row in buildLayout.
     */
    private static final String[] labels = {
                decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))
            };

    /**
     * Actions are created after the table because each one takes it; initTable must run once the
     * model's columns exist, and buildLayout needs the actions.
     */
    public ConfigFlags(EventContext context, IPAccessRule[] rules) {
        super(context);
        boolean localCheckedFlag = checkedFlag;
        ruleModel = new IpAccessRuleTableModel(this.context, rules);
        table = new JTable(ruleModel);
        firstAction = new MoveUpAction(this.context, table, true);
        secondAction = new MoveDownAction(this.context, table, true);
        addAction = new AddIpRuleAction(this.context, table);
        removeAction = new EditIPAccessRuleAction(this.context, table);
        moveAction = new AccessRuleRemoveAction(this.context, table);

        initTable();
        buildLayout();

        if (AbstractEvent.toggled)
            checkedFlag = !localCheckedFlag;
    }

    public IPAccessRule[] getRules() {
        return ruleModel.getRules();
    }

    @Override
    public String toString() {
        return labels[0];
    }

    private void initTable() {
        // Single selection gives the move, edit and remove actions exactly one row to work on.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // Columns 0 and 2 get a minimum and preferred width of 10 so they stay narrow; the model
        // must have at least three columns or getColumn throws.
        table.getColumnModel().getColumn(0).setMinWidth(10);
        table.getColumnModel().getColumn(0).setPreferredWidth(10);
        table.getColumnModel().getColumn(2).setMinWidth(10);
        table.getColumnModel().getColumn(2).setPreferredWidth(10);
        table.getSelectionModel().addListSelectionListener(new ConfigTableSelectionListener(this));
    }

    private void buildLayout() {
        // Every action except add starts disabled because no row is selected yet.
        firstAction.setEnabled(false);
        secondAction.setEnabled(false);
        removeAction.setEnabled(false);
        moveAction.setEnabled(false);
        setLayout(new BorderLayout(0, 12));
    add(new JScrollPane(table), labels[2]);
    add(createButtonRow(), labels[1]);
        setBorder(UITools.createRecommendedBorder());
    }

    /**
     * The add, edit and remove buttons form one group and the move-up and move-down buttons
     * another; the two groups are placed side by side in one horizontal panel.
     */
    private JPanel createButtonRow() {
        JPanel moveButtonPanel = UITools.createButtonsPanel(new JButton[] { new JButton(addAction), new JButton(removeAction), new JButton(moveAction) }, 2);
        JPanel modifyButtonPanel = UITools.createButtonsPanel(new JButton[] { new JButton(firstAction), new JButton(secondAction) }, 0);
        return UITools.createHorizontalPanel(new JComponent[] {
            modifyButtonPanel,
            moveButtonPanel
        }, 17, false);
    }

    /**
     * Static accessors let classes in the package, such as the selection listener, reach the
     * private table and actions.
     */
    static JTable getTable(ConfigFlags panel) {
        return panel.table;
    }

    static Action getFirstAction(ConfigFlags panel) {
        return panel.firstAction;
    }

    static Action getSecondAction(ConfigFlags panel) {
        return panel.secondAction;
    }

    static Action getRemoveAction(ConfigFlags panel) {
        return panel.removeAction;
    }

    static Action getMoveAction(ConfigFlags panel) {
        return panel.moveAction;
    }

	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 107;
		}
		return chars;
	}

	// Decodes an obfuscated string literal.
	private static String decodeString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= (char) switch(i % 5) {
				case 0 -> 9; case 1 -> 54; case 2 -> 50; case 3 -> 22;default -> 107;
			};
		}
		return new String(chars).intern();
	}
}
