/*
 * Table model that lists upload-form elements, one row per element, in four columns: name, type
 * label, value text and required flag. The rows live in a linked list owned by the model. Each
 * mutator changes that list and then fires a whole-table change, so any attached JTable re-reads
 * it. The type and value columns come from visiting the element: getElementValues passes the model
 * to the element's accept method as visitor, and each visit overload returns a pair of localized
 * type label and value text.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.DropdownElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.MemoElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.MultiselectElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.RadioElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.TextElement;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ElementsTableModel extends AbstractTableModel
implements TextElement.Visitor, MemoElement.Visitor, DropdownElement.Visitor, MultiselectElement.Visitor, RadioElement.Visitor {

    private final Resources resources = new Resources(strings[6]);


    /**
     * The order of this list is both the displayed row order and the order that get() returns.
     */
    private final List<FormElement> rows = CollectionTools.newLinkedList();


	private static final String[] strings = { decodeString(encodeChars("")), decodeString(encodeChars("")),
			decodeString(encodeChars("")), decodeString(encodeChars("")),
			decodeString(encodeChars("")), decodeString(encodeChars("")),
			decodeString(encodeChars("")),
			decodeString(encodeChars("")), decodeString(encodeChars("")),
			decodeString(encodeChars("")), decodeString(encodeChars("")) };




    /**
     * Fills and returns a new array, so changes to that array do not alter the rows.
     */
    public FormElement[] get() {
        return rows.toArray(new FormElement[rows.size()]);
    }

    public void set(FormElement[] elements) {
        rows.clear();
        rows.addAll(CollectionTools.list(elements));
        // Every mutation fires a whole-table change instead of row-level events, so listeners
        // re-read every row.
        fireTableDataChanged();
    }

    public FormElement get(int index) {
        return rows.get(index);
    }

    public void add(FormElement element) {
        rows.add(element);
        fireTableDataChanged();
    }

    public void set(FormElement element, int index) {
        rows.set(index, element);
        fireTableDataChanged();
    }

    public void remove(int index) {
        rows.remove(index);
        fireTableDataChanged();
    }

    /**
     * Example with four rows: moveUp(2) removes the element at 2, inserts it at 1 and returns 1.
     * moveUp(0) changes nothing, fires no event and returns 0.
     */
    public int moveUp(int index) {
        if (index > 0) {
            int newIndex = index - 1;
            rows.add(newIndex, rows.remove(index));
            fireTableDataChanged();
            return newIndex;
        } else {
            return index;
        }
    }

    /**
     * Mirror of moveUp. With four rows, moveDown(3) returns 3 untouched, while moveDown(1) swaps
     * rows 1 and 2 and returns 2.
     */
    public int moveDown(int index) {
        if (index < getRowCount() - 1) {
            int newIndex = index + 1;
            rows.add(newIndex, rows.remove(index));
            fireTableDataChanged();
            return newIndex;
        } else {
            return index;
        }
    }

    /**
     * Must match the cases in getValueAt, which handles only columns 0 to 3.
     */
    public int getColumnCount() {
        return 4;
    }

    @Override
    public String getColumnName(int column) {
        // The header key is built from a prefix, the column number and a suffix, all from the
        // string table, so each column has its own resource entry.
        return resources.getString(strings[8] + column + strings[9]);
    }

    public int getRowCount() {
        return rows.size();
    }

    /**
     * The element is visited on every call, even for the name and required columns, which do not
     * use the pair.
     */
    public Object getValueAt(int row, int column) {
        FormElement element = rows.get(row);
        Pair elementValues = getElementValues(element);
        switch (column) {
            case 0:
                return element.getName();

            case 1:
                return elementValues.getFirst();

            case 2:
                return elementValues.getSecond();

            case 3:
                return element.isRequired() ? resources.getString(strings[3]) : resources.getString(strings[4]);
        }
        // Any column outside 0 to 3 falls through the switch to this exception.
        throw new IndexOutOfBoundsException();
    }

    /**
     * Each visit puts the localized type label first and the value text second.
     */
    public Pair<String, String> visit(TextElement element) {
        return Pair.pair(resources.getString(strings[7]), element.getValue());
    }

    public Pair<String, String> visit(MemoElement element) {
        return Pair.pair(resources.getString(strings[2]), element.getValue());
    }

    /**
     * The three list-valued kinds combine their values into a single cell string.
     */
    public Pair<String, String> visit(DropdownElement element) {
        return Pair.pair(resources.getString(strings[0]), StringTools.combine("", element.getValues()));
    }

    public Pair<String, String> visit(MultiselectElement element) {
        return Pair.pair(resources.getString(strings[10]), StringTools.combine("", element.getValues()));
    }

    public Pair<String, String> visit(RadioElement element) {
        return Pair.pair(resources.getString(strings[1]), StringTools.combine("", element.getValues()));
    }


    /**
     * If accept, the visit or the cast throws any exception, the row gets a fallback type label
     * and an empty value instead of breaking the table.
     */
    private Pair<String, String> getElementValues(FormElement element) {
        try {
            return (Pair<String, String>) element.accept(this);
        } catch (Exception e) {
            return Pair.pair(resources.getString(strings[5]), "");
        }
    }

	/**
	 * Uses the same single-character mask scheme as the dialog, with its own mask value.
	 */
	private static char[] encodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 1;
		return chars;
	}

	/**
	 * Uses a five-position cycling key like the dialog's decoder, with different key values, and
	 * interns the result.
	 */
	private static String decodeString(char[] chars) {
		int len = chars.length;
		for (int i = 0; i < len; ++i)
			chars[i] ^= i % 5 == 0 ? 81 :
				i % 5 == 1 ? 84 :
				i % 5 == 2 ? 28 :
				i % 5 == 3 ? 87 :
				1;
		return new String(chars).intern();
	}
}
