/*
 * Builds one label-and-editor row for an object property. The label shows the property's name and
 * the editor is set to the property's type. addTo places both on a single GridBagPanel line, and
 * getValue later reads back whatever the editor holds.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.reflection.ObjectProperty;

import javax.swing.JLabel;

final class PropertyFormRow {

    private final JLabel label;
    private final ValueEditorPanel2 input;
    final ExpressionPanel owner;

    public PropertyFormRow(ExpressionPanel owner, ObjectProperty property) {
        this.owner = owner;
        String name = property.getName();
        this.label = new JLabel(name);
        this.input = new ValueEditorPanel2();
        Class type = property.getPropertyType();
        this.input.setValueType(type);
    }

    public String getLabelText() {
        return this.label.getText();
    }

    public Object getValue() {
        return this.input.getValue();
    }

    public void addTo(GridBagPanel panel) {
        panel.addLine(this.label, this.input);
    }

}
