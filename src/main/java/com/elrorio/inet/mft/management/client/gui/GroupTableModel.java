/*
 * Single-column Swing table model over an ordered, mutable list of groups, showing each group's
 * name. Every mutator changes the list and then fires a full data-changed event, so views refresh
 * all rows, not just a range. Column headers are looked up as string resources through the event
 * context on each request. moveUp and moveDown return the row's new index, so callers can keep the
 * selection on the moved group.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class GroupTableModel extends AbstractTableModel implements RowList {

    /**
     * Resource key for each column header. Its length sets the column count, so adding a column
     * also needs a matching case in getValueAt.
     */
    private static final String[] columnNames = {
            decrypt(prepare(""))
    };
    private final EventContext context;
    /**
     * Holds Group elements in display order; the row index equals the list index.
     */
    private final List groups;

    public GroupTableModel(EventContext context) {
        super();
        Assert.notNull(context);
        this.context = context;
        groups = new ArrayList();
    }

    /**
     * Returns a new array on each call, so changing the array does not change the model.
     */
    public Group[] getGroups() {
        return (Group[]) (Group[]) groups.toArray(new Group[groups.size()]);
    }

    /**
     * Clears the list before copying, so a null array throws after the old rows are gone. Null
     * elements are not rejected here, unlike in addGroup and setGroup.
     */
    public void setGroups(Group[] groups) {
        this.groups.clear();

        this.groups.addAll(Arrays.asList(groups));

        fireTableDataChanged();
    }

    public Group getGroup(int index) {
        return (Group) groups.get(index);
    }

    public void addGroup(Group group) {
        Assert.notNull(group);

        groups.add(group);

        fireTableDataChanged();
    }

    /**
     * The index must be within 0 to size minus one, otherwise List.set throws and no event is
     * fired.
     */
    public void setGroup(int index, Group group) {
        Assert.notNull(group);
        groups.set(index, group);
        fireTableDataChanged();
    }

    /**
     * An index out of range throws from List.remove before any event is fired.
     */
    public void removeGroup(int index) {
        groups.remove(index);

        fireTableDataChanged();
    }

    /**
     * Relies on Group.equals, so the result depends on how groups compare.
     */
    public boolean containsGroup(Group group) {
        return groups.contains(group);
    }

    /**
     * Example: for rows A, B, C, moveUp(2) removes C, reinserts it at 1 to give A, C, B, and
     * returns 1. moveUp(0) returns 0 and fires nothing.
     */
    public int moveUp(int index) {
        if (index > 0) {
            int newIndex = index - 1;
            groups.add(newIndex, groups.remove(index));
            fireTableDataChanged();
            return newIndex;
        }

        return index;
    }

    /**
     * The last row stays put and its index is returned. For A, B, C, moveDown(0) gives B, A, C and
     * returns 1. A negative index passes the check but then throws in remove.
     */
    public int moveDown(int index) {
        if (index < getRowCount() - 1) {
            int newIndex = index + 1;
            groups.add(newIndex, groups.remove(index));
            fireTableDataChanged();
            return newIndex;
        }

        return index;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return groups.size();
    }

    /**
     * Column 0 is the only handled column; any other column index throws
     * IndexOutOfBoundsException.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        Group group = (Group) groups.get(rowIndex);

        switch (columnIndex) {
            case 0:
                return group.getName();
        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getColumnName(int index) {
        // A new StringResource is built on every call, so the header text is resolved through the
        // context each time it is needed.
        return new StringResource(context, columnNames[index]).toString();
    }

    /**
     * Flips a single-character input with a fixed XOR; longer inputs are returned unchanged for
     * decrypt.
     */
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 115;
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decrypt(char[] chars) {
        // XORs each character with one of five keys cycled by position, then interns the resulting
        // string.
        for(int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] ^= key;
        }
        return (new String(chars)).intern();
    }
}
