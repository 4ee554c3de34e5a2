package com.elrorio.util.gui.elements;

import javax.swing.SpinnerNumberModel;

/**
 * A number model that rolls over: past the maximum comes the minimum, and before the minimum the maximum.
 */
public class IntegerSpinner$RolloverNumberModel extends SpinnerNumberModel {

    public IntegerSpinner$RolloverNumberModel(Long value, Long minimum, Long maximum, Long step) {
        super(value, minimum, maximum, step);
    }

    public Object getNextValue() {
        Object next = super.getNextValue();
        return next != null ? next : getMinimum();
    }

    public Object getPreviousValue() {
        Object previous = super.getPreviousValue();
        return previous != null ? previous : getMaximum();
    }

}
