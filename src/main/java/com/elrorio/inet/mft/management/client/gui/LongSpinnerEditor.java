/*
 * Value editor backed by a spinner that spans the whole long range, starts at 0 and is five
 * columns wide; values are handed to and taken from the spinner unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.elements.IntegerSpinner;

import javax.swing.JComponent;

class LongSpinnerEditor implements ValueEditor {
    private final IntegerSpinner spinner;

    LongSpinnerEditor() {
        spinner = new IntegerSpinner(Long.MIN_VALUE, Long.MAX_VALUE);
        spinner.setIntValue(0);
        spinner.setColumns(5);
    }

    public Object getValue() {
        return spinner.getValue();
    }

    public void setValue(Object value) {
        spinner.setValue(value);
    }

    public JComponent getComponent() {
        return spinner;
    }

}
