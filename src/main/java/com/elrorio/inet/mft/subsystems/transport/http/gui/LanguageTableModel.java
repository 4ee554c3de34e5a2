/*
 * Two-column Swing table model for editing a Properties object: keys in the first column and
 * values in the second, with only values editable. set stores the Properties and caches its keys
 * in sorted order, which fixes the row order. Edits are written straight into the held Properties,
 * which get returns. Column titles come from resource keys built by the decoding helpers.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;

import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.table.AbstractTableModel;

public final class LanguageTableModel extends AbstractTableModel {

	/**
	 * resourceKeys is static and filled at class load, before instance fields are initialized, so
	 * index 0 is usable here.
	 */
	private final Resources resources = new Resources(resourceKeys[0]);
	/**
	 * Sorted snapshot of the key names; it is refreshed only by set, not when the Properties
	 * change elsewhere.
	 */
	private final List<String> keys = CollectionTools.newLinkedList();
	private Properties properties;

    private static final String[] resourceKeys = {
    		decodeString(toMaskedChars("")),
    		decodeString(toMaskedChars("")),
    		decodeString(toMaskedChars(""))
    };
	
	/**
	 * properties must not be null, because its keySet is read immediately.
	 */
	public void set(Properties properties) {
		this.properties = properties;
		keys.clear();
		for (Object o : properties.keySet()) {
			keys.add(o.toString());
		}
		// Natural string order; for example, keys "b.x" and "a.y" become rows "a.y" and "b.x".
		Collections.sort(keys);
		// A full refresh is needed because the row count may have changed.
		fireTableDataChanged();
	}
	
	public Properties get() {
		return properties;
	}
	
	public int getColumnCount() {
		return 2;
	}

	public String getColumnName(int columnIndex) {
		// Each column gets its own resource entry, built as prefix + column index + suffix.
		return resources.getString(resourceKeys[1] + columnIndex + resourceKeys[2]);
	}

	public int getRowCount() {
		return keys.size();
	}

	public Object getValueAt(int row, int column) {
		String key = keys.get(row);
		switch(column) {
			case 0 :
				return key;
			case 1 :
				// Returns null if the key was removed from the Properties after set.
				return properties.getProperty(key);
			default :
				throw new IndexOutOfBoundsException();
		}
	}

	public void setValueAt(Object o, int row, int column) {
		String key = keys.get(row);
		// The key list is unchanged by an edit, so rows keep their order; the value is stored in
		// its string form.
		properties.setProperty(key, o.toString());
		fireTableCellUpdated(row, column);
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only the value column is editable, so the key column cannot be changed through a table.
		return columnIndex == 1;
	}

	public Class getColumnClass(int columnIndex) {
		return String.class;
	}

    // Masks a single-character string before decoding
    private static char[] toMaskedChars(String maskedString) {
        // Only a one-character input is changed; other lengths pass through untouched.
        char[] chars = maskedString.toCharArray();
        if(chars.length == 1)
            chars[0] ^= '@';
        return chars;
    }

    // Decodes an XOR-masked string using a five-value key
    private static String decodeString(char maskedChars[]) {
        char chars[] = maskedChars;
        int i = ((int) (chars.length));
        for(int j = 0; j < i; j++) {
            char c = chars[j];
            int k = 0;
            switch(j % 5) {
            case 0: // '\0'
                k = 80;
                break;

            case 1: // '\001'
                k = 74;
                break;

            case 2: // '\002'
                k = 127;
                break;

            case 3: // '\003'
                k = 100;
                break;

            default:
                k = 64;
                break;
            }
            c ^= k;
            chars[j] = c;
        }

        return (new String(chars)).intern();
    }
}
