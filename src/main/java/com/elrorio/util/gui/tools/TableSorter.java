package com.elrorio.util.gui.tools;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Shows the rows of a table model sorted by a column: a click on a column's header sorts by it,
 * a second click reverses the order. Comparable values compare as such, others by their text.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

    private final TableModel model;
    private Integer[] rows = new Integer[0];
    private int column = -1;
    private boolean ascending = true;

    public TableSorter(TableModel model, JTableHeader header) {
        this.model = model;
        model.addTableModelListener(this);
        header.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                JTableHeader source = (JTableHeader) event.getSource();
                int viewColumn = source.getColumnModel().getColumnIndexAtX(event.getX());
                if (viewColumn >= 0) {
                    sortBy(source.getTable().convertColumnIndexToModel(viewColumn));
                }
            }
        });
        sort();
    }

    /** @return the row of the model shown at the row of the view */
    public int modelIndex(int viewIndex) {
        return rows[viewIndex].intValue();
    }

    public void sortBy(int column) {
        ascending = column != this.column || !ascending;
        this.column = column;
        sort();
        fireTableDataChanged();
    }

    public int getRowCount() {
        return rows.length;
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class<?> getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(modelIndex(row), column);
    }

    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(modelIndex(row), column);
    }

    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, modelIndex(row), column);
    }

    public void tableChanged(TableModelEvent event) {
        sort();
        fireTableChanged(new TableModelEvent(this, 0, Integer.MAX_VALUE, event.getColumn()));
    }

    private void sort() {
        rows = new Integer[model.getRowCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = Integer.valueOf(i);
        }
        if (column >= 0 && column < model.getColumnCount()) {
            Arrays.sort(rows, new Comparator<Integer>() {
                public int compare(Integer first, Integer second) {
                    int result = compareValues(model.getValueAt(first.intValue(), column),
                        model.getValueAt(second.intValue(), column));
                    return ascending ? result : -result;
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Object first, Object second) {
        if (first == null || second == null) {
            return first == second ? 0 : first == null ? -1 : 1;
        }
        if (first instanceof Comparable && first.getClass() == second.getClass()) {
            return ((Comparable) first).compareTo(second);
        }
        return first.toString().compareToIgnoreCase(second.toString());
    }

}
