package com.elrorio.util.gui.tools;

import java.awt.Component;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders a {@link SelectableElement} as a check box.
 */
public class SelectableElementRenderer extends JCheckBox implements ListCellRenderer {

    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean selected, boolean focused) {
        SelectableElement element = (SelectableElement) value;
        setText(String.valueOf(element.getValue()));
        setSelected(element.isSelected());
        setEnabled(list.isEnabled());
        setBackground(selected ? list.getSelectionBackground() : list.getBackground());
        setForeground(selected ? list.getSelectionForeground() : list.getForeground());
        return this;
    }

}
