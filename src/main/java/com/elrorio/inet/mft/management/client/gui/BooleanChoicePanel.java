/*
 * Edits a Boolean value with a true and a false radio button placed in one ButtonGroup, so
 * selecting one clears the other. getValue returns TRUE only when the true button is selected, so
 * it yields FALSE when neither button is selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class BooleanChoicePanel implements ValueEditor {

    private final JPanel panel = new JPanel();
    private final JRadioButton trueButton = new JRadioButton(Boolean.TRUE.toString());
    private final JRadioButton falseButton = new JRadioButton(Boolean.FALSE.toString());

    BooleanChoicePanel() {
        ButtonGroup group = new ButtonGroup();
        group.add(trueButton);
        group.add(falseButton);
        panel.add(trueButton);
        panel.add(falseButton);
    }

    public Object getValue() {
        return trueButton.isSelected() ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * The value must be a Boolean: null throws NullPointerException on unboxing, and any other
     * type throws ClassCastException.
     */
    public void setValue(Object value) {
        if ((Boolean)value) {
            trueButton.setSelected(true);
        } else {
            falseButton.setSelected(true);
        }
    }

    public JComponent getComponent() {
        return panel;
    }
}
