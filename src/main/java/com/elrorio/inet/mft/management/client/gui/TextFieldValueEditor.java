/*
 * Value editor backed by a 15-column text field: getValue returns its text and setValue shows the
 * value's toString, so a null value raises NullPointerException.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.JComponent;
import javax.swing.JTextField;

class TextFieldValueEditor implements ValueEditor {

    private final JTextField field = new JTextField(15);

    TextFieldValueEditor() {
    }

    public Object getValue() {
        return field.getText();
    }

    public void setValue(Object obj) {
        field.setText(obj.toString());
    }

    public JComponent getComponent() {
        return field;
    }
}
