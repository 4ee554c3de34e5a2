/*
 * A left-aligned panel holding one combo box of ObjectProperty values for a ConditionEditorPanel.
 * Both replacing the property list and selecting a property by variable name tell the owner to
 * reset its operators, so the operator choices follow the chosen property. Item changes in the
 * combo box are handed to a LogItemListener built with this panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.VariableExpression;

import java.awt.FlowLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

class ObjectPropertyPanel extends JPanel {
    
    final ConditionEditorPanel owner;
    private final JComboBox comboBox;
    /**
     * Holds the last array passed to setProperties, and stays null until the first call.
     */
    private ObjectProperty[] properties;
    
    public ObjectPropertyPanel(ConditionEditorPanel owner) {
        super(new FlowLayout(FlowLayout.LEFT));
        this.owner = owner;
        comboBox = new JComboBox();
        comboBox.addItemListener(new LogItemListener(this));
        add(comboBox);
        setVisible(true);
    }
    
    public void setProperties(ObjectProperty[] properties) {
        this.properties = properties;
        // Each call builds a new model. DefaultComboBoxModel selects the first element of a
        // non-empty array, so the operators below are reset against that first property.
        comboBox.setModel(new DefaultComboBoxModel(properties));
        ConditionEditorPanel.resetOperators(owner);
    }
    
    public ObjectProperty[] getProperties() {
        return properties;
    }
    
    public ObjectProperty getSelectedProperty() {
        return (ObjectProperty)comboBox.getSelectedItem();
    }
    
    public void setVariable(VariableExpression variable) {
        String variableName = variable.getVariableName();
        // The property is looked up through the owner by variable name, and the owner's operators
        // are reset after the selection changes.
        ObjectProperty property = ConditionEditorPanel.findProperty(owner, variableName);
        comboBox.setSelectedItem(property);
        ConditionEditorPanel.resetOperators(owner);
    }

    @Override
    public void setEnabled(boolean b) {
        // JPanel.setEnabled does not cascade to its children, so the combo box is disabled
        // explicitly.
        comboBox.setEnabled(b);
        super.setEnabled(b);
    }
}
