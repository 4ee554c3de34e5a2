/*
 * Edits a memo-type property in a scrolling six-row, 25-column text area placed below the property
 * label. The text area starts at the MemoField's default value, and reset restores that value.
 * getValue and setValue read and write the area's text.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class MemoFieldEditor extends AbstractPropertyPanel {

    private static final int DEFAULT_ROWS    = 6;
    private static final int DEFAULT_COLUMNS = 25;
    private final JTextArea  textArea        = new JTextArea(DEFAULT_ROWS,DEFAULT_COLUMNS);

    public MemoFieldEditor(EventContext context,PropertyDescriptor descriptor) {
        super(context,descriptor);
        // The default text is loaded before the components are laid out, so the editor shows it
        // from the start.
        reset();
        addLabel(label);
        add(
            new JScrollPane(textArea),
            new GBC().setGridX(0).setGridY(1).setWeightX(1.0).setInsets(5,0,0,0).setFill(2)
        );
    }

    @Override
    public String getValue() {
        return textArea.getText();
    }

    @Override
    public void setValue(String value) {
        textArea.setText(value);
    }

    @Override
    public void reset() {
        // Assumes the descriptor's field type is a MemoField; any other type makes this cast
        // throw.
        MemoField fieldType = (MemoField)propertyDescriptor.getFieldType();
        textArea.setText(fieldType.getDefaultValue());
    }
}
