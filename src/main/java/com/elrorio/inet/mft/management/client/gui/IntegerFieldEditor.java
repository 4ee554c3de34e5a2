/*
 * Edits one integer property through a spinner whose minimum, maximum, step and default all come
 * from the property's IntegerField type. The value moves in and out as a decimal string, and reset
 * brings back the field's default.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.IntegerField;

import java.awt.GridBagConstraints;

public final class IntegerFieldEditor extends AbstractPropertyPanel {

    private final IntegerSpinner valueSpinner;

	public IntegerFieldEditor(EventContext context, PropertyDescriptor descriptor) {
		super(context, descriptor);   
        IntegerField fieldType = (IntegerField)propertyDescriptor.getFieldType();
        // The spinner's limits come from the field type, so any value the user enters stays inside
        // the property's allowed range.
        valueSpinner = new IntegerSpinner(fieldType.getMinValue(), fieldType.getMaxValue(), fieldType.getStepValue(), fieldType.getDefaultValue());
        reset();
        addLabel(label);
        // Places the spinner on the second grid row under the label, anchored to the left, with a
        // small gap above it.
        add(valueSpinner, new GBC().setGridX(0).setGridY(1).setWeightX(+1.0).setInsets(5, 0, 0, 0).setAnchor(GridBagConstraints.WEST));
	}

	@Override
	public String getValue() {
        return Integer.toString(valueSpinner.getIntValue());
    }

    @Override
    public void setValue(String value) {
    	// Integer.parseInt throws NumberFormatException for text that is not a plain decimal
    	// integer, and the spinner is then left unchanged.
    	valueSpinner.setIntValue(Integer.parseInt(value));
    }

    @Override
    public void reset() {
        IntegerField fieldType = (IntegerField)propertyDescriptor.getFieldType();        
    	valueSpinner.setIntValue(fieldType.getDefaultValue());
    }
}
