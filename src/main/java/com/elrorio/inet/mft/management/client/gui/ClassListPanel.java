/*
 * Lists the service classes reported by a ClientDataEvent in a single-selection table inside a
 * scroll pane. A tooltip renderer is set on the second column, and a class-name renderer is set
 * for every cell whose column type is Class. The class array is fetched once in the constructor
 * and handed to the model, and toString supplies the panel's label.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientDataEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

final class ClassListPanel extends ContextPanel {

    private final ClassTableModel model;
    private final JTable table;

    private static final String[] labels = {decodeString(xorChars("")), decodeString(xorChars(""))};

    public ClassListPanel(EventContext context) {
        super(context);

        // dispatch returns the event, whose service classes are read right away and passed to the
        // model.
        Class[] classes = new ClientDataEvent(this.context).dispatch().getServiceClasses();

        model = new ClassTableModel(context, classes);
        table = new JTable(model);

        configureTable();
        layoutPanel();
    }

    @Override
    public String toString() {
        return labels[1];
    }

    private void layoutPanel() {
        setLayout(new BorderLayout());
        add(new JScrollPane(table), labels[0]);
        setBorder(UITools.createRecommendedBorder());
    }

    private void configureTable() {
        TableColumn column =
                table.getColumnModel().getColumn(1);
        column.setCellRenderer(new TooltipTableCellRenderer());

        table.getSelectionModel().setSelectionMode(0);
        // This default covers every column typed as Class. A renderer set directly on a column,
        // like the one on column 1, takes precedence for that column.
        table.setDefaultRenderer(Class.class, new ClassNameRenderer());
        table.getTableHeader().setReorderingAllowed(false);
    }

    private static char[] xorChars(String s) {
        char[] bytes = s.toCharArray();
        if (bytes.length == 1) {
            bytes[0] ^= 'j';
        }
        return bytes;
    }

    /**
     * XORs each character in place with a repeating five-character key (index i % 5) and returns
     * the interned string.
     */
    private static String decodeString(char[] bytes) {
        char[] charArray;
        for (int length = (charArray = bytes).length, i = 0; i < length; ++i) {
            char bytesi = charArray[i];
            bytesi ^= "Z&atj".charAt(i % 5);
            bytes[i] = bytesi;
        }
        return new String(bytes).intern();
    }
}
