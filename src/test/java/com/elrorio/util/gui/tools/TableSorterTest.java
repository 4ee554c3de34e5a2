package com.elrorio.util.gui.tools;

import static org.junit.Assert.assertEquals;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import org.junit.Test;

/**
 * A sorted account table shows its rows in the order of the column chosen (reversed on a second
 * choice), and maps a shown row back to the model's row.
 */
public class TableSorterTest {

    @Test
    public void sortsByTheChosenColumn() {
        DefaultTableModel model = new DefaultTableModel(new Object[][] {
            {"carol", Integer.valueOf(2)}, {"alice", Integer.valueOf(10)}, {"bob", Integer.valueOf(1)}},
            new Object[] {"login", "files"});
        TableSorter sorter = new TableSorter(model, new JTable(model).getTableHeader());
        sorter.sortBy(1);
        assertEquals("bob", sorter.getValueAt(0, 0));
        assertEquals("alice", sorter.getValueAt(2, 0));
        assertEquals(1, sorter.modelIndex(2));
        sorter.sortBy(1);
        assertEquals("alice", sorter.getValueAt(0, 0));
        model.addRow(new Object[] {"dave", Integer.valueOf(99)});
        assertEquals("dave", sorter.getValueAt(0, 0));
    }
}
