package com.elrorio.util.gui.elements;

import com.elrorio.util.gui.tools.RowList;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * A table whose selected row the user moves up and down (see {@link OrderedTable$RowUpAction}).
 *
 * @see RowList
 */
public class OrderedTable extends JTable {

    /** @param model a model that is a {@link RowList} too */
    public OrderedTable(TableModel model) {
        super(model);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    void moveSelectedRowUp() {
        int row = getSelectedRow();
        if (row >= 0) {
            select(((RowList) getModel()).moveUp(row));
        }
    }

    void moveSelectedRowDown() {
        int row = getSelectedRow();
        if (row >= 0) {
            select(((RowList) getModel()).moveDown(row));
        }
    }

    private void select(int row) {
        getSelectionModel().setSelectionInterval(row, row);
    }

}
