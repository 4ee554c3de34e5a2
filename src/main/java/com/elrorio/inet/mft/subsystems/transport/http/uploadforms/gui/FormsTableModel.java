/*
 * Holds an ordered list of Form objects as a two-column Swing table model: the form's name, and a
 * localized text for its enabled state. Every change calls fireTableDataChanged, so the JTable
 * redraws all rows and its selection may be reset. The move methods return the resulting index so
 * the dialog can select the moved row again.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class FormsTableModel extends AbstractTableModel {
    private static final String[] encodedStrings;
    private final Resources resources;
    private final List<Form> rows;

    public FormsTableModel() {
        super();
        // Index 0 of the static array names the Resources bundle used for cell and header texts.
        resources = new Resources(FormsTableModel.encodedStrings[0]);
        rows = CollectionTools.newLinkedList();
    }

    public Form[] get() {
        // Returns a new array sized to the list, so changing the array does not change the rows.
        return rows.toArray(new Form[rows.size()]);
    }

    /**
     * Replaces all rows with the given forms in their array order.
     */
    public void set(Form[] forms) {
        rows.clear();
        rows.addAll(CollectionTools.list(forms));
        fireTableDataChanged();
    }

    public Form get(int row) {
        return rows.get(row);
    }

    public void add(Form form) {
        rows.add(form);
        fireTableDataChanged();
    }

    public void set(Form form, int row) {
        rows.set(row, form);
        fireTableDataChanged();
    }

    public void remove(int row) {
        rows.remove(row);
        fireTableDataChanged();
    }

    /**
     * For example, moveUp(2) removes the form at 2, inserts it at 1 and returns 1. moveUp(0)
     * changes nothing, fires no event and returns 0.
     */
    public int moveUp(int row) {
        if (row > 0) {
            int newRow = row - 1;
            rows.add(newRow, rows.remove(row));
            fireTableDataChanged();
            return newRow;
        } else {
            return row;
        }
    }

    public int moveDown(int row) {
        // With 3 rows, moveDown(1) moves the form to 2 and returns 2. moveDown(2) returns 2
        // unchanged.
        if (row < getRowCount() - 1) {
            int newRow = row + 1;
            rows.add(newRow, rows.remove(row));
            fireTableDataChanged();
            return newRow;
        } else {
            return row;
        }
    }

    public int getColumnCount() {
        // Must match the cases in getValueAt, where any other column throws
        // IndexOutOfBoundsException.
        return 2;
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getValueAt(int row, int col) {
        Form form = rows.get(row);
        switch (col) {
            case 0:
                return form.getName();
            case 1:
                // Chooses one of two resource texts from isEnabled, rather than returning the
                // boolean itself.
                return form.isEnabled() ? resources.getString(FormsTableModel.encodedStrings[3]) : resources.getString(FormsTableModel.encodedStrings[4]);
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getColumnName(int col) {
        // Builds a key from a prefix, the column number and a suffix, so each column reads its own
        // header entry.
        return resources.getString((FormsTableModel.encodedStrings[2] + col) + FormsTableModel.encodedStrings[1]);
    }

    // single-char inputs get an extra XOR before decoding
    private static char[] xorToChars(String value) {
        // The copy from toCharArray keeps the in-place rewrite in decodeString off the argument
        // string.
        char[] bytes = value.toCharArray();
        if (bytes.length == 1) bytes[0] ^= 0x33;
        return bytes;
    }

    // XORs each char with a repeating five-value key
    private static String decodeString(char[] bytes) {
        int index = 0;
        int len = bytes.length;

        for (; index < len; ++index) {
            char xorByte = bytes[index];
            int key;
            switch (index % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 51;
                    break;
            }
            bytes[index] = (char) (xorByte ^ key);
        }
        return new String(bytes).intern();

    }

    static {
        // Runs once at class load and fills five entries: index 0 names the bundle, 1 and 2 form
        // the header keys, 3 and 4 are the enabled texts.
        final String[] strings = new String[5];
        strings[0] = decodeString(xorToChars(""));
        strings[1] = decodeString(xorToChars(""));
        strings[2] = decodeString(xorToChars(""));
        strings[3] = decodeString(xorToChars(""));
        strings[4] = decodeString(xorToChars(""));
        encodedStrings = strings;
    }
}
