package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.util.Assert;

/**
 * The data of a table: a title, the column names and the rows.
 */
public class Table {

    private final String title;
    private final String[] columnNames;
    private final Object[][] data;

    public Table(String title, String[] columnNames, Object[][] data) {
        this.title = title;
        Assert.notNull(columnNames);
        this.columnNames = columnNames;
        Assert.notNull(data);
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public int getRowCount() {
        return data.length;
    }

    public Object getValueAt(int row, int column) {
        return data[row][column];
    }
}
