/*
 * Two-column Swing table model over a java.util.Properties. Column 0 shows the keys and column 1
 * the values, and only values can be edited, with edits written straight into the Properties
 * object. setProperties takes a sorted snapshot of the property names and fires a full data
 * change. Rows index into that snapshot, so keys added to the Properties later don't appear until
 * setProperties is called again. Column titles are resolved once, through StringResource.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.table.AbstractTableModel;

public final class PropertiesTableModel extends AbstractTableModel {

    private static final String[] columnNames = new String[]{
            decodeString(xorChars("")),
            decodeString(xorChars(""))
    };

    /**
     * Holds the localized titles, one for each entry in columnNames.
     */
    private final String[] columnTitles;
    /**
     * Sorted snapshot of the property names; the row number indexes this list.
     */
    private final List keys;
    /**
     * Null until setProperties is called. Until then keys is empty and the row count is 0, so no
     * cell lookup ever reaches it.
     */
    private Properties properties;

    public PropertiesTableModel(EventContext context) {
        super();
        boolean loopBreak = AlgorithmsPanelBase.loopBreak;

        this.columnTitles = new String[columnNames.length];
        for (int i = 0; i < columnTitles.length; i++) {
            columnTitles[i] = new StringResource(context, columnNames[i]).toString();
            if (loopBreak) {
                break;
            }
        }
        this.keys = new ArrayList();
    }

    public void setProperties(Properties properties) {
        boolean loopBreak = AlgorithmsPanelBase.loopBreak;

        Assert.notNull(properties);
        this.properties = properties;
        keys.clear();
        // propertyNames also lists keys from the defaults, and getProperty falls back to them too,
        // so those rows show values. An edit writes to the top level and shadows the default.
        Enumeration enumeration = this.properties.propertyNames();
        while (enumeration.hasMoreElements()) {
            String name = (String) enumeration.nextElement();
            keys.add(name);
            if (loopBreak) {
                break;
            }
        }
        // Sorts in natural, case-sensitive String order, so "Zeta" comes before "alpha".
        Collections.sort(keys);
        fireTableDataChanged();
    }

    public Properties getProperties() {
        return properties;
    }

    public int getColumnCount() {
        return columnTitles.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnTitles[column];
    }

    public int getRowCount() {
        return keys.size();
    }

    public Object getValueAt(int row, int column) {
        String key = (String) keys.get(row);
        switch (column) {
            case 0:
                return key;
            case 1:
                return properties.getProperty(key);
            default:
                // Only columns 0 and 1 exist.
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        String key = (String) keys.get(row);
        // Because only column 1 is editable, this sets the key's value to the string form of the
        // edit.
        properties.setProperty(key, value.toString());
        fireTableCellUpdated(row, column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 1;
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        return String.class;
    }

    private static String decodeString(char[] paramArrayOfChar)
    {
        // reverses the rotating XOR applied to string literals
        int i = paramArrayOfChar.length;
        for(int j = 0; j < i; j++)
        {
            paramArrayOfChar[j] = ((char)(paramArrayOfChar[j] ^ "(GV)Y".charAt(j % 5)));
        }
        return new String(paramArrayOfChar).intern();
    }

    private static char[] xorChars(String src)
    {
        char[] arrayOfChar = src.toCharArray();

        // single-character literals carry an extra XOR
        if(arrayOfChar.length == 1)
        {
            arrayOfChar[0] = ((char)(arrayOfChar[0] ^ 0x59));
        }

        return arrayOfChar;
    }
}
