/*
 * A table action that moves the selected row up one position through the table model, which must
 * implement RowList. Afterwards it keeps that row selected at its new index. When built with
 * listenSelectionChanges set, it also listens to the selection model. In that mode it is enabled
 * only while a row other than the first is selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.RowList;

import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class MoveUpAction
        extends ContextAction
        implements ListSelectionListener {

    private static final String actionName = decode(unmask(""));
    private static final String actionDescription = decode(unmask(""));

    private final JTable table;
    private final RowList rowList;

    public MoveUpAction(EventContext context, JTable table) {
        this(context, table, false);
    }

    public MoveUpAction(EventContext context, JTable table, boolean listenSelectionChanges) {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
        // The model is cast once here, so a table whose model is not a RowList fails with
        // ClassCastException at construction.
        rowList = (RowList) this.table.getModel();
        if (listenSelectionChanges) {
            this.table.getSelectionModel().addListSelectionListener(this);
            // Called once right away so the enabled state matches the current selection before any
            // change event arrives.
            updateEnabled();
        }
    }

    public void actionPerformed(ActionEvent e) {
        int index = table.getSelectedRow();
        int newIndex = rowList.moveUp(index);
        // Selecting the index returned by moveUp keeps the moved row selected, so repeated
        // triggers keep moving the same row.
        table.getSelectionModel().setSelectionInterval(newIndex, newIndex);
    }

    public void valueChanged(ListSelectionEvent e) {
        updateEnabled();
    }

    private void updateEnabled() {
        int index = table.getSelectedRow();
        // For example, a selected row 2 enables the action, while row 0 (already at the top) or -1
        // (no selection) disables it.
        setEnabled(index != -1 && index > 0);
    }

    // Prepares an encoded string constant for decoding.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // The extra XOR touches only one-character inputs.
            chars[0] ^= 6;
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        // The key cycles through five values by position modulo five.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
