/*
 * Edits a ChoiceField property through a combo box filled with the field's variants. The
 * constructor decides whether an optional checkbox gates the combo. getValue, setValue and reset
 * then branch on whether optionalCheckBox is null, so that reference tells them whether the value
 * may be absent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public final class ChoiceFieldEditor extends AbstractPropertyPanel {

    private JCheckBox optionalCheckBox;
    private final JComboBox choiceCombo;

    public ChoiceFieldEditor(EventContext eventContext, PropertyDescriptor descriptor) {
        super(eventContext, descriptor);

        final ChoiceField choiceField = (ChoiceField) descriptor.getFieldType();
        choiceCombo = new JComboBox(choiceField.getVariants());
        // For an optional field, the checkbox, captioned with propertyLabel, goes in row 0, and an
        // EnablingController ties the combo to it.
        if (choiceField.isOptional()) {
            optionalCheckBox = new JCheckBox(propertyLabel);
            new EnablingController(optionalCheckBox, choiceCombo);
            add(optionalCheckBox, new GBC().setGridX(0).setGridY(0).setWeightX(1.0D).setInsets(5, 0, 0, 0).setAnchor(GridBagConstraints.WEST));
            // With AbstractGuiEventHandler.enabledFlag non-zero, the label is added as well and
            // the checkbox reference is dropped, so the other methods treat the field as required.
            if (AbstractGuiEventHandler.enabledFlag != 0) {
                addLabel(label);
                optionalCheckBox = null;
            }
        } else {
            addLabel(label);
            optionalCheckBox = null;
        }
        add(choiceCombo, new GBC().setGridX(0).setGridY(1).setWeightX(1.0D).setInsets(5, 0, 0, 0).setAnchor(GridBagConstraints.WEST));
        // With no variants, both controls are disabled.
        if (choiceCombo.getModel().getSize() == 0) {
            choiceCombo.setEnabled(false);
            if (optionalCheckBox != null) {
                optionalCheckBox.setEnabled(false);
            }
        }
    }

    @Override
    public String getValue() {
        // A required field, or an optional one with its box ticked, returns the selected item's
        // text; an unticked optional field returns the empty string.
        return optionalCheckBox == null || optionalCheckBox.isSelected() ? choiceCombo.getSelectedItem().toString() : "";
    }

    @Override
    public void setValue(String s) {
        // A valid string selects the matching item and ticks the box; an invalid one leaves the
        // combo as it is and only unticks the box.
        if (StringTools.isValidString(s)) {
            choiceCombo.setSelectedItem(s);
            if (optionalCheckBox == null) {
                return;
            }
            optionalCheckBox.setSelected(true);
            // With enabledFlag non-zero, control falls through to the untick below.
            if (AbstractGuiEventHandler.enabledFlag == 0) {
                return;
            }
        }
        if (optionalCheckBox != null) {
            optionalCheckBox.setSelected(false);
        }
    }

    @Override
    public void reset() {
        if (optionalCheckBox != null) {
            optionalCheckBox.setSelected(false);
        }
        // This is guarded because setSelectedIndex(0) on an empty combo throws
        // IllegalArgumentException.
        if (choiceCombo.getItemCount() > 0) {
            choiceCombo.setSelectedIndex(0);
        }
    }

}
