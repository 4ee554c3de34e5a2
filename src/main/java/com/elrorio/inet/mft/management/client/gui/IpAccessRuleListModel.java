/*
 * Backs a three-column Swing table of IP access rules showing address mask, reason and an
 * allowed/denied label. Rules sit in an ordered list that callers edit by row index through add,
 * replace, remove and move methods, each of which fires a full table-data-changed event so
 * attached views redraw. Column headers and the allowed/denied labels are resolved once in the
 * constructor, from resource keys through the event context.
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

final class IpAccessRuleListModel extends AbstractTableModel implements RowList {

    /**
     * One resource key per column; its length fixes getColumnCount and the size of columnNames.
     */
    private static final String[] headerKeys = {
        decode(decode("")),
        decode(decode("")),
        decode(decode("")),
    };
    private static final String allowedKey = decode(decode(""));
    private static final String deniedKey = decode(decode(""));

    private final String allowedText;
    private final String deniedText;
    private final String[] columnNames = new String[headerKeys.length];
    private final List rules;

    public IpAccessRuleListModel(EventContext eventContext, IPAccessRule[] initialRules) {
        for (int column = 0; column < columnNames.length; column++)
            columnNames[column] = new StringResource(eventContext, headerKeys[column]).toString();
        rules = new ArrayList();
        allowedText = new StringResource(eventContext, allowedKey).toString();
        deniedText = new StringResource(eventContext, deniedKey).toString();
        // Filling through setRules means a null initialRules array fails here with
        // NullPointerException from Arrays.asList.
        setRules(initialRules);
    }

    public IPAccessRule[] getRules() {
        // Returns a new array each call, so later edits to the model do not alter an array already
        // handed out.
        return (IPAccessRule[]) rules.toArray(new IPAccessRule[rules.size()]);
    }

    /**
     * Replaces the whole list rather than appending; the array's order becomes the row order.
     */
    public void setRules(IPAccessRule[] rules) {
        this.rules.clear();
        this.rules.addAll(Arrays.asList(rules));
        fireTableDataChanged();
    }

    public IPAccessRule getRule(int row) {
        return (IPAccessRule) rules.get(row);
    }

    public void addRule(IPAccessRule rule) {
        rules.add(rule);
        fireTableDataChanged();
    }

    public void setRule(int row, IPAccessRule rule) {
        rules.set(row, rule);
        fireTableDataChanged();
    }

    public void removeRule(int row) {
        rules.remove(row);
        fireTableDataChanged();
    }

    /**
     * Membership uses IPAccessRule.equals, so the result depends on how that class defines
     * equality.
     */
    public boolean containsRule(IPAccessRule rule) {
        return rules.contains(rule);
    }

    /**
     * Moves the rule one row up and returns its new index so the caller can reselect it. For
     * example, moveUp(3) puts the rule at row 2 and returns 2, while moveUp(0) changes nothing and
     * returns 0.
     */
    public int moveUp(int row) {
        if (row > 0) {
            rules.add(row - 1, rules.remove(row));
            fireTableDataChanged();
            return row - 1;
        }

        return row;
    }

    /**
     * Counterpart of moveUp. With 4 rows, moveDown(1) returns 2, but moveDown(3) leaves the list
     * unchanged and returns 3.
     */
    public int moveDown(int row) {
        if (row < getRowCount() - 1) {
            rules.add(row + 1, rules.remove(row));
            fireTableDataChanged();
            return row + 1;
        }

        return row;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return rules.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        IPAccessRule rule = getRule(rowIndex);

        switch (columnIndex) {
            case 0:
                return rule.getAddressMask();
            case 1:
                return rule.getReason();
            case 2:
                // The boolean is shown as the localised text loaded in the constructor.
                return rule.isAllowed() ? allowedText : deniedText;
            default:
                // Only columns 0 to 2 exist; any other index throws.
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    // XOR-decodes an encoded resource key with a repeating 5-value key
    private static String decode(char[] x) {
        for(int i = 0, n = x.length; i < n; i++)
            x[i] = (char)(x[i] ^ ((i % 5 == 0) ? 18 : ((i % 5 == 1) ? 111 : ((i % 5 == 2) ? 118 : ((i % 5 == 3) ? 116 : 38)))));
        return new String(x).intern();
    }

    /**
     * A single-character input gets one extra XOR with 38 before the repeating key in the other
     * decode is applied.
     */
    private static char[] decode(String s) {
        char[] x = s.toCharArray();
        if (x.length == 1)
            x[0] ^= 38;
        return x;
    }
}
