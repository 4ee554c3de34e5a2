package com.elrorio.util.gui.tools;

import java.awt.Component;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a table cell with its text as tool tip too, for values wider than their column.
 */
public class TooltipTableCellRenderer extends DefaultTableCellRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
                                                   boolean focused, int row, int column) {
        Component component = super.getTableCellRendererComponent(table, value, selected, focused, row, column);
        ((JComponent) component).setToolTipText(value == null ? null : value.toString());
        return component;
    }

}
