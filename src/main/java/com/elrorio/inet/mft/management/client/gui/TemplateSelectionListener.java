/*
 * Keeps the template panel's edit and delete actions in step with the template table's selection.
 * On each selection change it enables edit when a row is selected. It then maps the view row
 * through the table's sorter to a model row, reads that template, and enables delete only for a
 * selected template whose name differs, ignoring case, from a reserved name. The owner's table,
 * actions and model are reached through AccountTemplatePanel's static accessors.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.gui.tools.TableSorter;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

class TemplateSelectionListener implements ListSelectionListener {

    final AccountTemplatePanel owner;

    /**
     * Name used to identify a reserved template that cannot be deleted.
     */
    private static final String reservedName = xorDecode(toXorChars(""));

    TemplateSelectionListener(AccountTemplatePanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e) {
        JTable templateTable = AccountTemplatePanel.getTable(owner);
        // getSelectedRow returns -1 when nothing is selected, which is what anySelected tests.
        int selectedRow = templateTable.getSelectedRow();
        boolean anySelected = selectedRow != -1;
        Action editAction = AccountTemplatePanel.getEditAction(owner);
        editAction.setEnabled(anySelected);
        TableModel model = templateTable.getModel();
        // The cast requires the table's model to be a TableSorter. Sorting reorders the view rows,
        // so the view index has to be translated before it can index AccountTemplateTableModel.
        TableSorter sorter = (TableSorter) model;
        int modelIndex = sorter.modelIndex(selectedRow);
        AccountTemplateTableModel accounts = AccountTemplatePanel.getAccounts(owner);
        AccountTemplate template = accounts.getTemplate(modelIndex);
        String name = template.getName();
        // Delete stays disabled for the reserved template even when it is selected; the comparison
        // ignores case.
        boolean ok2Delete = anySelected && !name.equalsIgnoreCase(reservedName);
        Action deleteAction = AccountTemplatePanel.getDeleteAction(owner);
        deleteAction.setEnabled(ok2Delete);
    }


    /**
     * Each char is XORed with one of five keys chosen by its position mod 5; for example, index 6
     * gives 6 % 5 = 1 and uses '8'. The array is changed in place and the result is interned.
     */
    private static String xorDecode(char[] chars) {
        length_char:
        for (int i = 0,
             length = chars.length;
             i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 'w');
                    continue length_char;

                case 1:
                    chars[i] = (char) (chars[i] ^ '8');
                    continue length_char;

                case 2:
                    chars[i] = (char) (chars[i] ^ 'P');
                    continue length_char;

                case 3:
                    chars[i] = (char) (chars[i] ^ '$');
                    continue length_char;

                default:
                    chars[i] = (char) (chars[i] ^ '~');
                    break;
            }
        }

        return (new String(chars)).intern();
    }

    /**
     * A one-character input is first XORed with '~', so after xorDecode applies 'w' at index 0
     * that char has been XORed with both keys.
     */
    private static char[] toXorChars(String string) {
        char[] ret = string.toCharArray();
        if (ret.length == 1) {
            ret[0] ^= '~';
        }
        return ret;
    }

}
