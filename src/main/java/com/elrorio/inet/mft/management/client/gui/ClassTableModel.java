/*
 * Table model that lists action classes in two columns, the class itself and a description read
 * from an instance when the class is added. The class list and the description map are kept in
 * step by addClass, removeClass and setClasses, and every change fires a full table-data-changed
 * event. moveUp and moveDown reorder rows and return the row's new index so the caller can
 * reselect it. Column headers are resolved from resource keys through the event context at
 * construction.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

final class ClassTableModel extends AbstractTableModel implements RowList {

    private static final int defaultIndex = 0;
    private static final String emptyText = "";
    /**
     * Resource keys for the two column headers; columnNames holds the resolved text for each
     * instance.
     */
    private static final String[] columnKeys;
    private final String[] columnNames;
    private final List classes;
    /**
     * Maps each listed class to its cached description; it is keyed by class, so a class listed
     * twice shares one entry.
     */
    private final Map descriptions;

    static {
            columnKeys = new String[] {
                decodeString(xorChars("")), decodeString(xorChars(""))
            };
    }

    public ClassTableModel(EventContext context, Class classes[]) {
        super();
        columnNames = new String[columnKeys.length];

        boolean localInstanceCount = AbstractPropertyPanel.instanceCount != 0;
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = (new StringResource(context, columnKeys[i])).toString();
            if (localInstanceCount)
                break;
        }

        // Both collections must exist before setClasses, which clears and then refills them.
        this.classes = new ArrayList();
        descriptions = new HashMap();
        setClasses(classes);
    }

    /**
     * Returns a new array in current row order; changing it does not change the model.
     */
    public Class[] getClasses() {
        return (Class[])(Class[])classes.toArray(new Class[classes.size()]);
    }

    /**
     * Replaces the whole content by clearing both collections and passing each class through
     * addClass so its description is read; the final fireTableDataChanged still notifies the table
     * when the new array is empty and addClass never runs.
     */
    public void setClasses(Class newClasses[]) {
        boolean localInstanceCount = AbstractPropertyPanel.instanceCount != 0;
        classes.clear();
        descriptions.clear();
        for (int i = 0; i < newClasses.length; i++) {
            addClass(newClasses[i]);
            if (localInstanceCount)
                break;
        }
        fireTableDataChanged();
    }

    public void addClass(Class newClass) {
        Assert.notNull(newClass);
        classes.add(newClass);
        // The description is computed once here and cached, so the class is instantiated once per
        // add rather than on every getValueAt.
        descriptions.put(newClass, readDescription(newClass));
        fireTableDataChanged();
    }

    /**
     * An index out of range throws from List.remove before the map is touched, leaving both
     * collections unchanged.
     */
    public void removeClass(int index) {
        Class removedClass = (Class)classes.remove(index);
        descriptions.remove(removedClass);
        fireTableDataChanged();
    }

    public Class getClassAt(int index) {
        return (Class)classes.get(index);
    }

    public boolean containsClass(Class newClass) {
        return classes.contains(newClass);
    }

    /**
     * Example: index 2 is removed and reinserted at 1, swapping it with the row above, and 1 is
     * returned; index 0 stays and 0 is returned. Descriptions need no update because they are
     * keyed by class.
     */
    public int moveUp(int index) {
        if (index > 0) {
            int newIndex = index - 1;
            classes.add(newIndex, classes.remove(index));
            fireTableDataChanged();
            return newIndex;
        } else {
            return index;
        }
    }

    /**
     * Mirror of moveUp: with 3 rows, index 1 moves to 2 and returns 2, while the last row (index
     * 2) stays and returns 2.
     */
    public int moveDown(int index) {
        if (index < getRowCount() - 1) {
            int newIndex = index + 1;
            classes.add(newIndex, classes.remove(index));
            fireTableDataChanged();
            return newIndex;
        } else {
            return index;
        }
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * JTable picks renderers by column class, so column 0 reports Class and every other column
     * reports Object.
     */
    @Override
    public Class getColumnClass(int columnIndex) {
        if (columnIndex == 0)
            return Class.class;
        else
            return Object.class;
    }

    public int getRowCount() {
        return classes.size();
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Column 0 gives the Class and column 1 its cached description (the empty text if reading
     * failed); any other column throws IndexOutOfBoundsException.
     */
    public Object getValueAt(int row, int col) {
        Class newClass = getClassAt(row);
        switch (col) {
        case 0:
            return newClass;

        case 1:
            return descriptions.get(newClass);
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Creates an instance through the no-argument constructor and casts it to AbstractAction; any
     * Exception, such as a missing accessible constructor or a ClassCastException for a class that
     * is not an AbstractAction, yields the empty text instead of propagating.
     */
    private String readDescription(Class newClass) {
        try {
            return ((AbstractAction)newClass.newInstance()).getDescription();
        }
        catch (Exception exception) {
            return emptyText;
        }
    }

	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 70;
		}
		return chars;
	}

	// Decodes an obfuscated string literal.
	private static String decodeString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= (char) switch(i % 5) {
				case 0 -> 85; case 1 -> 127; case 2 -> 50; case 3 -> 65;default -> 70;
			};
		}
		return new String(chars).intern();
	}
}
