/*
 * Holds an ordered list of action contexts for a Swing table, each paired with a description read
 * from a new instance of its action class. Column 0 shows the action class and column 1 shows that
 * description. Rows are stored as ActionContextRow entries in one list, and table row indexes are
 * indexes into that list. Every mutator changes the list and then fires a full data-changed event,
 * so an attached JTable redraws all rows. Column headers are resolved once in the constructor
 * through StringResource lookups against the given event context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * <code>ActionContextTableModel</code> is a table model which provides two
 * columns: one for the action class of a context, and another for the
 * action's description.
 *
 * @see com.elrorio.inet.mft.workflow.ActionContext
 */
final class ActionContextTableModel
        extends AbstractTableModel
    implements RowList {

    /**
     * Header texts, one per entry of columnKeys, resolved at construction; their count fixes
     * getColumnCount.
     */
    private final String[] columnNames;
    /**
     * ActionContextRow entries in display order.
     */
    private final List rows;
    private final static int initialIndex = 0;
    /**
     * Description used when an action class cannot be instantiated, and the description carried by
     * the probe row in containsContext.
     */
    private final static String emptyText = "";

    //**********************************************************************
    // Constructors
    //**********************************************************************

    public ActionContextTableModel(EventContext context) {
        super();
        // columnKeys is declared further down but is a static field, so it is initialized when the
        // class loads and its length is known here.
        columnNames = new String[columnKeys.length];
        for (int i = 0; i < columnNames.length; i++)
            columnNames[i] = new StringResource(context, columnKeys[i]).
                    toString();
        rows = new ArrayList();
    }

    //**********************************************************************
    // Retrieving Rows
    //**********************************************************************

    public ActionContext[] getActionContexts() {
        // Builds a new array of the contexts in row order; replacing elements of the array does
        // not change the rows.
        ActionContext[] contexts = new ActionContext[rows.size()];
        for (int i = 0, l = rows.size(); i < l; ++i) {
            ActionContextRow row = (ActionContextRow) rows.get(i);
            contexts[i] = row.context;
        }
        return contexts;
    }

    /**
     * Replaces all rows: addContext fires one change event per element, and a final event follows
     * the loop.
     */
    public void setActionContexts(ActionContext[] aActionContexts) {
        rows.clear();
        for (int i = initialIndex; i < aActionContexts.length; i++)
            addContext(aActionContexts[i]);
        fireTableDataChanged();
    }

    public void addContext(ActionContext context) {
        Assert.notNull(context);
        // The description is computed once here, when the row is created, by instantiating the
        // action class; it is recomputed only when the row is replaced through setContext.
        rows.add(new ActionContextRow(context, describe(context)));
        fireTableDataChanged();
    }

    /**
     * The list throws IndexOutOfBoundsException for an index outside 0..getRowCount()-1.
     */
    public void removeRow(int anIndex) {
        rows.remove(anIndex);
        fireTableDataChanged();
    }

    public ActionContext getContext(int anIndex) {
        return ((ActionContextRow) rows.get(anIndex)).context;
    }

    public void setContext(int anIndex, ActionContext context) {
        Assert.notNull(context);
        // Replacing a row recomputes the description for the new context.
        rows.set(anIndex, new ActionContextRow(context, describe(context)));
        fireTableDataChanged();
    }

    /**
     * The probe row carries the placeholder description rather than the real one, so the result
     * depends on how ActionContextRow defines equality.
     */
    public boolean containsContext(ActionContext context) {
        return rows.contains(new ActionContextRow(context, emptyText));
    }

    //**********************************************************************
    // Re-Positioning
    //**********************************************************************

    public int moveUp(int anIndex) {
        // Example: moveUp(3) removes row 3, reinserts it at 2 and returns 2. At index 0 nothing
        // changes and 0 is returned, so the caller can reselect the returned index in either case.
        if (anIndex > 0) {
            int newIndex = anIndex - 1;
            rows.add(newIndex, rows.remove(anIndex));
            fireTableDataChanged();
            return newIndex;
        }
        else
            return anIndex;
    }

    /**
     * Example with 4 rows: moveDown(2) moves the row to 3 and returns 3. moveDown(3) returns 3
     * unchanged, because 3 is not below getRowCount()-1.
     */
    public int moveDown(int anIndex) {
        if (anIndex < getRowCount() - 1) {
            int newIndex = anIndex + 1;
            rows.add(newIndex, rows.remove(anIndex));
            fireTableDataChanged();
            return newIndex;
        }
        else
            return anIndex;
    }

    //**********************************************************************
    // Table Model Implementation
    //**********************************************************************

    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Column 0 reports Class so the table can choose a renderer registered for class values; every
     * other column is reported as Object.
     */
    public Class getColumnClass(int columnIndex) {
        if (columnIndex == 0)
            return Class.class;
        else
            return Object.class;
    }

    public int getRowCount() {
        return rows.size();
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    /**
     * A column index other than 0 or 1 throws IndexOutOfBoundsException.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        ActionContextRow row = (ActionContextRow) rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return row.context.getActionClass();
            case 1:
                return row.description;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    //**********************************************************************
    // Auxiliary Methods
    //**********************************************************************

    private String describe(ActionContext context) {
        // Instantiates the action class through its no-argument constructor only to read the
        // description. Any exception falls back to the placeholder, for example from an abstract
        // class, a missing constructor, or a class that is not an AbstractAction and fails the
        // cast.
        Class cls = context.getActionClass();
        try {
            AbstractAction action = (AbstractAction) cls.newInstance();
            return action.getDescription();
        }
        catch (Exception ex) {
            return emptyText;
        }
    }

    /**
     * Resource keys for the two column headers, each produced by decodeString when the class is
     * initialized.
     */
    private final static String[] columnKeys = {decodeString(toXorChars(
        "")), decodeString(toXorChars(""))};

    /**
     * A one-character input has its single character XORed with a fixed value before decodeString
     * runs; longer input passes through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] tmp = s.toCharArray();
        if (tmp.length == 1)
            tmp[0] ^= 0xf;
        return tmp;
    }

    private static String decodeString(char[] tmp) {
        // XORs each character in place with one of five keys chosen by position modulo 5, so
        // positions 0, 5 and 10 share a key. Interning makes equal results the same String
        // instance.
        for (int i = 0, l = tmp.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 15;
                    break;
            }
            tmp[i] ^= key;
        }
        return new String(tmp).
            intern();
    }
}
