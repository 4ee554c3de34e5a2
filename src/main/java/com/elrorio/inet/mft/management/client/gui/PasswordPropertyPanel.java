/*
 * Edits a password-typed property in a JPasswordField. The field starts at, and reset returns it
 * to, the default value held by the descriptor's PasswordField type.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.PasswordField;

import java.awt.Insets;

import javax.swing.JPasswordField;

public final class PasswordPropertyPanel extends AbstractPropertyPanel {

    private final JPasswordField passwordField;
    private static final int passwordColumns = 20;

    public PasswordPropertyPanel(EventContext context, PropertyDescriptor propertyDescriptor) {
        super(context, propertyDescriptor);
        passwordField = new JPasswordField(passwordColumns);
        // reset runs before the layout is built, so the field shows the default from the start.
        // The descriptor's field type must be a PasswordField, or the cast in reset throws
        // ClassCastException.
        reset();
        addLabel(label);
        int fill = 2;
        Insets insets = new Insets(5, 0, 0, 0);
        // Places the field in grid cell (0,1) under the label with a 5-pixel top inset. A weightX
        // of 1.0 gives it the spare horizontal space.
        add(passwordField, new GBC().setGridX(0).setGridY(1).setWeightX(1.0d).setInsets(insets.top, insets.left, insets.bottom, insets.right).setFill(fill));
    }

    @Override
    public String getValue() {
        // Copies the password chars into a new String on each call.
        return new String(passwordField.getPassword());
    }

    @Override
    public void setValue(String value) {
        passwordField.setText(value);
    }

    @Override
    public void reset() {
        PasswordField fieldDescriptor = (PasswordField)propertyDescriptor.getFieldType();
        passwordField.setText(fieldDescriptor.getDefaultValue());
    }

}
