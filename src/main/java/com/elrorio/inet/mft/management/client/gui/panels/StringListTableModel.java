/*
 * Single-column Swing table model over a mutable list of strings, with the column header resolved
 * from a resource key. Every mutator fires tableDataChanged, so the bound JTable redraws in full.
 * The row actions pair removeItem with insertItem to take a row out and put it back at the same
 * index. moveUp and moveDown return the row's new index so the caller can select it again.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class StringListTableModel extends AbstractTableModel implements RowList {

    /**
     * There is one key per column; the number of keys sets getColumnCount.
     */
    private static final String[] columnKeys = new String[] { s("") };

    private final String[] columnNames;
    /**
     * A raw List holding Strings; readers cast each element back to String.
     */
    private final List items;

    public StringListTableModel(EventContext context, String[] values) {

        // When the flag is true, the loop stops after the first header, leaving any later entries
        // of columnNames null; with a single key the result is the same.
        boolean b = SearchingConfigurationPane.loopBreak;

        columnNames = new String[columnKeys.length];
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = new StringResource(context, columnKeys[i]).toString();
            if(b) { break; }
        }

        items = new ArrayList();
        // values must not be null, since Arrays.asList on a null array throws
        // NullPointerException.
        setItems(values);
    }

    public String[] getItems() {
        // Returns a new array on each call, so later list changes do not reach it.
        return (String[]) items.toArray(new String[items.size()]);        
    }

    public void setItems(String[] values) {
        items.clear();
        // Replaces all contents; duplicates and order are kept as given.
        items.addAll(Arrays.asList(values));
        fireTableDataChanged();
    }

    public String getItem(int row) {
        return (String) items.get(row);
    }

    public void addItem(String item) {
        items.add(item);
        fireTableDataChanged();
    }

    public void insertItem(int row, String item) {
        // row may range from 0 to the current size; later rows shift down by one.
        items.add(row, item);
        fireTableDataChanged();
    }

    public String removeItem(int row) {
        // Later rows shift up by one; an index outside the list throws IndexOutOfBoundsException.
        String item = (String) items.remove(row);
        fireTableDataChanged();
        return item;
    }

    public boolean containsItem(String item) {
        // Compares with equals, so the match is by string content, not identity.
        return items.contains(item);
    }

    public int moveUp(int row) {

        // Example: with [a, b, c], moveUp(2) removes c and inserts it at index 1, giving [a, c,
        // b], and returns 1; moveUp(0) changes nothing and returns 0.
        if (row > 0) {
            int targetRow = row - 1;
            items.add(targetRow, items.remove(row));

            fireTableDataChanged();

            return targetRow;
        }
        return row;
    }

    public int moveDown(int row) {

        // Example: with three rows, moveDown(2) leaves the list as is and returns 2; moveDown(0)
        // gives [b, a, c] and returns 1.
        if (row < getRowCount() - 1) {
            int targetRow = row + 1;
            items.add(targetRow, items.remove(row));

            fireTableDataChanged();

            return targetRow;
        }
        return row;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return items.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        String item = getItem(rowIndex);

        Object value;
        switch (columnIndex) {
            case 0: value = item; break;
            // Only column 0 exists; any other index throws.
            default: throw new IndexOutOfBoundsException();
        }

        return value;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    // Decodes an obfuscated string constant.
    private static String s(String encoded) {
        return xorString(xorChars(encoded));
    }

    private static char[] xorChars(String encoded) {
        char[] c = encoded.toCharArray();
        if(c.length == 1) { c[0] ^= 65; }
        return c;
    }

    /**
     * Each character is XORed with a key chosen by its index modulo 5, with keye used for the
     * fifth slot, and the result is interned.
     */
    private static String xorString(char[] c) {
        int keye = 65;
        int keyo;
        for(int i = 0, j = c.length; i < j; i++) {
            switch(i%5) {
                case 0: keyo = 103; break;
                case 1: keyo = 50; break;
                case 2: keyo = 75; break;
                case 3: keyo = 26; break;
                default: keyo = keye;
            }
            c[i] ^= keyo;
        }
        return new String(c).intern();
    }

}
