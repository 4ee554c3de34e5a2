package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.awt.GridBagConstraints;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

/** Edits a directory property: a path field and a button that browses for a directory. */
public final class DirectoryFieldEditor extends AbstractPropertyPanel {
    private final JTextField pathField = new JTextField(20);

    public DirectoryFieldEditor(EventContext context, PropertyDescriptor propertyDescriptor) {
        super(context, propertyDescriptor);
        reset();
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        JButton button = new JButton(new BrowseFileAction("...", '\0', chooser, pathField));
        addLabel(label);
        add(pathField, new GBC().setGridX(0).setGridY(1).setWeightX(1.0).setInsets(5, 0, 0, 0).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.WEST));
        add(button, new GBC().setGridX(1).setGridY(1).setInsets(5, 5, 0, 0).setAnchor(GridBagConstraints.WEST));
    }

    @Override
    public String getValue() {
        return pathField.getText();
    }

    @Override
    public void setValue(String value) {
        pathField.setText(value);
    }

    @Override
    public void reset() {
        pathField.setText(((DirectoryField) propertyDescriptor.getFieldType()).getDefaultValue());
    }
}
