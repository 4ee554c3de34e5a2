/*
 * Edits a string property with a 20-column text field placed at grid cell (0,1), with horizontal
 * weight 1.0 and a 5-pixel top inset. The constructor calls reset, so a new panel shows the
 * StringField default value; getValue and setValue read and write the raw field text.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;

import java.awt.Insets;

import javax.swing.JTextField;

public final class StringPropertyPanel extends AbstractPropertyPanel {
    private static final int columns = 20;
    private final JTextField textField;

    public StringPropertyPanel(EventContext context, PropertyDescriptor descriptor) {
        super(context, descriptor);
        this.textField = (new JTextField(20));
        reset();
        addLabel(label);
        add(textField, (new GBC()).setGridX(0).setGridY(1).setWeightX(1.0D).setInsets(5, 0, 0, 0).setFill(2));
    }

    @Override
    public String getValue() {
        return textField.getText();
    }

    @Override
    public void setValue(String value) {
        textField.setText(value);
    }

    @Override
    public void reset() {
        // The cast throws ClassCastException if the descriptor's field type is not a StringField.
        StringField stringField = (StringField)propertyDescriptor.getFieldType();

        textField.setText(stringField.getDefaultValue());
    }
}
