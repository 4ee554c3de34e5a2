/*
 * Shows an editable one-column list of strings as a single-selection JTable over a
 * StringListTableModel, with five action buttons below. The constructor builds the model and
 * table, wires the actions to the table, configures selection and listening, then lays out the
 * components. A TableSelectionListener receives this panel. The static accessors expose the table
 * and four of the actions to other classes in the package. getValues returns the model's current
 * items.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.MoveDownAction;
import com.elrorio.inet.mft.management.client.gui.MoveUpAction;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

class StringListPanel extends ContextPanel {

    /**
     * Holds the live list; getValues reads from here.
     */
    private final StringListTableModel model;
    private final JTable table;
    private final Action addAction;
    private final Action removeAction;
    private final Action editAction;
    private final Action moveUpAction;
    private final Action moveDownAction;

    /**
     * Index 2 is the tab title from toString; indexes 0 and 1 are passed as the BorderLayout
     * constraints for the button row and the table.
     */
    private static final String[] resourceKeys = { decode(toChars("")), decode(toChars("")), decode(toChars("")) };

    public StringListPanel(EventContext context, String[] items) {
        super(context);

        model = new StringListTableModel(this.context, items);
        table = new JTable(model);

        // Fields hold these types: addAction a MoveUpAction, removeAction a MoveDownAction,
        // editAction an AddRowAction, moveUpAction an EditRowAction, moveDownAction a
        // RemoveRowAction. Both move actions are constructed with true.
        addAction = new MoveUpAction(this.context, table, true);
        removeAction = new MoveDownAction(this.context, table, true);
        editAction = new AddRowAction(this.context, table);
        moveUpAction = new EditRowAction(this.context, table);
        moveDownAction = new RemoveRowAction(this.context, table);

        // configureTable runs before layout so the selection listener is attached before the table
        // is shown.
        configureTable();
        layoutComponents();
    }

    public String[] getValues() {
        return model.getItems();
    }

    public String toString() {
        return new StringResource(context, StringListPanel.resourceKeys[2]).toString();
    }

    private void configureTable() {
        // Single selection means at most one row is selected at a time for the actions to work on.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Zero spacing removes the gaps between cells.
        table.setIntercellSpacing(new Dimension(0,0));
        // Stops the user from dragging columns into a new order.
        table.getTableHeader().setReorderingAllowed(false);
        table.getSelectionModel().addListSelectionListener(new TableSelectionListener(this));
    }
    
    private void layoutComponents() {
        // Four actions start disabled, while editAction, which holds the AddRowAction, stays
        // enabled so a row can be added to an empty list.
        addAction.setEnabled(false);
        removeAction.setEnabled(false);
        moveUpAction.setEnabled(false);
        moveDownAction.setEnabled(false);
        setLayout(new BorderLayout());
  
        // The table is wrapped in a scroll pane so a long list scrolls rather than stretching the
        // panel.
        add(new JScrollPane(table), StringListPanel.resourceKeys[1]);
        add(createButtonPanel(), StringListPanel.resourceKeys[0]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createButtonPanel() {
        // This left-aligned group holds the buttons for editAction, moveUpAction and
        // moveDownAction.
        JPanel buttonsPanel2 = UITools.createButtonsPanel(new JButton[] {
            new JButton(editAction),
            new JButton(moveUpAction),
            new JButton(moveDownAction)}, SwingConstants.LEFT);
    
        // This centred group holds the buttons for addAction and removeAction.
        JPanel buttonsPanel1 = UITools.createButtonsPanel(new JButton[] {
            new JButton(addAction),
            new JButton(removeAction)}, SwingConstants.CENTER);
    
        // The two groups are placed side by side, anchored west, with buttonsPanel1 first.
        JPanel panel = UITools.createHorizontalPanel(new JComponent[] {buttonsPanel1, buttonsPanel2}, GridBagConstraints.WEST, false);
        // Adds 12 pixels of space above the buttons, separating them from the table.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * These static accessors reach the private fields of the given panel; no accessor exists for
     * editAction.
     */
    static JTable getTable(final StringListPanel stringListPanel1) {
        return stringListPanel1.table;
    }
    
    static Action getAddAction(final StringListPanel stringListPanel1) {
        return stringListPanel1.addAction;
    }
    
    static Action getRemoveAction(final StringListPanel stringListPanel1) {
        return stringListPanel1.removeAction;
    }
    
    static Action getMoveUpAction(final StringListPanel stringListPanel1) {
        return stringListPanel1.moveUpAction;
    }
    
    static Action getMoveDownAction(final StringListPanel stringListPanel1) {
        return stringListPanel1.moveDownAction;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with 0x2a, the same value as decode's key where i % 5
            // is 4.
            chars[0] ^= 0x2a;
        }
        return chars;
    }

    // Reverses the XOR scrambling applied to string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys cycle by position modulo 5.
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
