/*
 * Table model for an ordered list of IP access rules, shown in three columns: address mask,
 * reason, and an allowed or denied text. The rules live in an internal list. setRules replaces the
 * whole list, and the add, set, remove and move methods edit it. Each of these fires a full
 * data-changed event so that attached tables redraw. The headers and the allowed and denied texts
 * are resolved once, in the constructor, through StringResource.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class IpAccessRuleTableModel extends AbstractTableModel implements RowList {
    private static final String deniedKey;
    private static final String allowedKey;
    private static final String[] headers;

    static {
        deniedKey = decode(prepare(""));
        allowedKey = decode(prepare(""));
        headers = new String[]{ decode(prepare("")), decode(prepare("")), decode(prepare(""))};
    }

    /**
     * Sized from the static headers array, so the column count always equals the number of header
     * keys.
     */
    private final String[] columnNames = new String[headers.length];
    private final List rules;
    private final String allowedText;
    private final String deniedText;

    public IpAccessRuleTableModel(EventContext context, IPAccessRule[] rules) {
        super();
        boolean isEng = ConfigFlags.stopEarly;
        for(int index = 0; index < columnNames.length; index++) {
            // Resolves each header key to its display text through the context.
            columnNames[index] = (new StringResource(context, headers[index])).toString();
            if (isEng) break;
        }
        this.rules = new ArrayList();
        allowedText = (new StringResource(context, allowedKey)).toString();
        deniedText = (new StringResource(context, deniedKey)).toString();
        // Called last, after the list and the allowed and denied texts exist, because it fires a
        // table event that can lead to getValueAt.
        setRules(rules);
    }

    public IPAccessRule[] getRules() {
        // Returns a new array that holds the same rule objects, so changing the array does not
        // change the model.
        return (IPAccessRule[])((IPAccessRule[])rules.toArray(new IPAccessRule[rules.size()]));
    }

    public void setRules(IPAccessRule[] rules) {
        this.rules.clear();
        // Copies the elements into the model's own list, so a later change to the caller's array
        // does not affect the table.
        this.rules.addAll(Arrays.asList(rules));
        fireTableDataChanged();
    }

    public IPAccessRule getRule(int row) {
        return (IPAccessRule)rules.get(row);
    }

    public void addRule(IPAccessRule rule) {
        rules.add(rule);
        fireTableDataChanged();
    }

    public void setRule(int row, IPAccessRule rule) {
        rules.set(row, rule);
        fireTableDataChanged();
    }

    public void removeRule(int selectedRow) {
        rules.remove(selectedRow);
        fireTableDataChanged();
    }

    public boolean containsRule(IPAccessRule rule) {
        // Matching relies on IPAccessRule.equals.
        return rules.contains(rule);
    }

    /**
     * Returns the rule's new row, so the caller can keep it selected. For example, index 2 moves
     * the rule to row 1 and returns 1. Index 0 or below returns the same index and fires no event.
     */
    public int moveUp(int index) {
        if (index > 0) {
            int prevIndex = index - 1;
            rules.add(prevIndex, rules.remove(index));
            fireTableDataChanged();
            return prevIndex;
        } else {
            return index;
        }
    }

    /**
     * With 3 rows, index 1 moves the rule to row 2 and returns 2. Index 2 is already the last row,
     * so it is returned unchanged and no event fires.
     */
    public int moveDown(int index) {
        if (index < getRowCount() - 1) {
            int nextIndex = index + 1;
            rules.add(nextIndex, rules.remove(index));
            fireTableDataChanged();
            return nextIndex;
        } else {
            return index;
        }
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return rules.size();
    }

    /**
     * Column 0 shows the address mask, column 1 the reason, and column 2 the allowed or denied
     * text picked by isAllowed. Any other column throws.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        IPAccessRule rule = getRule(rowIndex);
        switch (columnIndex) {
            case 0:
                return rule.getAddressMask();
            case 1:
                return rule.getReason();
            case 2:
                return rule.isAllowed() ? allowedText : deniedText;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Turns the string into a char array. A single-character string has that character XORed with
     * 48; strings of any other length pass through unchanged.
     */
    private static final char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            char[] target = chars;
            target[0] = (char) (target[0] ^ 48);
        }
        return chars;
    }

    // Reverses the XOR masking of the string constants
    private static final String decode(char[] chars) {
        int position = 0;
        char[] array;
        int length = (array = chars).length;
        while (length > position) {
            char[] target = array;
            int index = position;
            char current = target[index];
            int key;
            switch (position++ % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 48;
                    break;
            }
            target[index] = (char) (current ^ key);
        }
        return new String(chars).intern();
    }
}
