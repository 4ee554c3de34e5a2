/*
 * Shows one account's templates in a sortable table, with create, edit and delete buttons beneath
 * it. The constructor builds the table on the given model, wraps that model in a TableSorter tied
 * to the table header, and then makes the sorter the table's model, so view rows must be mapped
 * back through the sorter. A selection listener is given this panel and can reach its private
 * table, actions and model through the static accessors. Construction ends by dispatching an event
 * that carries the account name and the model's current templates.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

final class AccountTemplatePanel extends ContextPanel {

    private final String accountName;
    private final AccountTemplateTableModel accounts;
    private final TableSorter sorter;
    private final JTable table;
    private final Action addAction;
    private final Action editAction;
    private final Action deleteAction;

    /**
     * Display strings are built once at class load by decodeString(xorChars(...)). Index 0 is the
     * panel label, and indexes 1 and 2 are passed as layout constraints for the table area and the
     * button row.
     */
    private static final String[] labels = {decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))};

    public AccountTemplatePanel(
            EventContext context, String accountName,
            AccountTemplateTableModel accounts) {
        super(context);

        // Only the account name is checked for null here.
        Assert.notNull(accountName);
        this.accountName = accountName;
        this.accounts = accounts;
        table = new JTable(this.accounts);
        sorter = new TableSorter(this.accounts, table.getTableHeader());
        addAction = new CreateAccountAction(this.context, this.accountName, this.accounts);
        editAction = new EditTemplateAction(this.context, this.accountName, table, this.accounts);
        // Edit and delete act on the selected row, so both start disabled while nothing is
        // selected.
        editAction.setEnabled(false);
        deleteAction = new DeleteAccountAction(this.context, this.accountName, table, this.accounts);

        deleteAction.setEnabled(false);

        configureTable();
        layoutPanel();

        // This is dispatched last, after the table and actions exist, so listeners see a fully
        // built panel along with the templates the model holds.
        new AccountTemplatesEvent(this.context, this.accountName, this.accounts.getTemplates()).dispatch();
    }

    /**
     * Returns the text label of this panel.
     */
    public String getLabel() {
        return toString();
    }

    /**
     * The sorter reorders rows only in the view, so the selected view row is turned into a model
     * row before the lookup. With no selection, getSelectedRow returns -1 and that value goes to
     * sorter.modelIndex as is.
     */
    public AccountTemplate getSelectedAccount() {
        int viewRow = table.getSelectedRow();
        int modelRow = sorter.modelIndex(viewRow);
        return accounts.getTemplate(modelRow);
    }

    @Override
    public String toString() {
        return labels[0];
    }

    private void configureTable() {
        // Mode 0 is ListSelectionModel.SINGLE_SELECTION, so at most one template is selected,
        // which getSelectedAccount relies on.
        table.getSelectionModel().setSelectionMode(0);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // The sorter must be built from the original model before it replaces that model. From
        // here on the table shows sorted rows, and its getModel returns the sorter.
        table.setModel(sorter);

        table.getSelectionModel().addListSelectionListener(new TemplateSelectionListener(this));
    }

    private void layoutPanel() {
        setLayout(new BorderLayout());
        add(createTablePanel(), labels[1]);
        add(createButtonPanel(), labels[2]);
    }

    private JComponent createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(table), labels[1]);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
        return panel;
    }

    private JPanel createButtonPanel() {
        JButton buttons[] = {
                new JButton(addAction),
                new JButton(editAction),
                new JButton(deleteAction),
        };

        JPanel p1 = UITools.createButtonsPanel(buttons, 2);
        JPanel p2 = UITools.createHorizontalPanel(new JComponent[] {p1}, 17, false);

        p2.setBorder(UITools.createRecommendedBorder());

        return p2;
    }

    /**
     * These static package-level accessors expose the private table, actions and model to other
     * classes in this package, such as the selection listener that receives this panel.
     */
    static JTable getTable(final AccountTemplatePanel obj) {
        return obj.table;
    }

    static Action getEditAction(final AccountTemplatePanel obj) {
        return obj.editAction;
    }

    static AccountTemplateTableModel getAccounts(final AccountTemplatePanel obj) {
        return obj.accounts;
    }

    static Action getDeleteAction(final AccountTemplatePanel obj) {
        return obj.deleteAction;
    }

    /**
     * Flips the single character of a one-character input with a fixed constant; empty or longer
     * input is returned unchanged.
     */
    private static char[] xorChars(String s) {
        char[] bytes = s.toCharArray();
        if (bytes.length == 1) {
            bytes[0] ^= '&';
        }
        return bytes;
    }

    /**
     * XORs each character in place with a repeating five-character key, where index i uses key
     * character i % 5. The input array is overwritten, and the interned string is returned.
     */
    private static String decodeString(char[] bytes) {
        char[] charArray;
        for (int length = (charArray = bytes).length, i = 0; i < length; ++i) {
            char bytesi = charArray[i];
            bytesi ^= "\031K&$&".charAt(i % 5);
            bytes[i] = bytesi;
        }
        return new String(bytes).intern();
    }
}
