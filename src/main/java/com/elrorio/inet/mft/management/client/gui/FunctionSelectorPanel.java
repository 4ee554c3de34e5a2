/*
 * Shows a left-aligned combo box of comparison operators chosen by the data type passed to
 * showFunctionsFor, which also makes the initially hidden panel visible. Operator lists come from
 * ConditionEditorPanel's static getters, and callers read or set the chosen operator through the
 * selected-function methods.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.BinaryFunction;

import java.awt.FlowLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

class FunctionSelectorPanel extends JPanel {
	private final JComboBox comboBox;
    final ConditionEditorPanel owner;

	public FunctionSelectorPanel(ConditionEditorPanel owner) {
		super(new FlowLayout(FlowLayout.LEFT));
        this.comboBox = new JComboBox();
        this.owner = owner;
        comboBox.addItemListener(new ComboSelectionListener(this));
        add(comboBox);
		// Stays hidden until showFunctionsFor has filled the combo box with operators.
		setVisible(false);
	}

	public void showFunctionsFor(Class dataType) {
		BinaryFunction[] operators;
		Assert.notNull(dataType);
        if (dataType == boolean.class) {
            operators = ConditionEditorPanel.getBooleanOperators();
        } else if (isIntegralType(dataType)) {
            operators = ConditionEditorPanel.getNumberOperators();
        } else if (dataType == String.class) {
            operators = ConditionEditorPanel.getStringOperators();
        } else {
            throw new IllegalArgumentException(decodedKey + dataType);
        }
		// A fresh model on each call drops the previous selection, and a non-empty operator array
		// makes its first element the selected one.
		comboBox.setModel(new DefaultComboBoxModel(operators));
		setVisible(true);
	}

	public BinaryFunction<Object, Object, Object> getSelectedFunction() {
		return (BinaryFunction)comboBox.getSelectedItem();
	}

	public void setSelectedFunction(BinaryFunction<Object, Object, Object> selectedFunction) {
		// The combo box is not editable, so a function absent from the current model leaves the
		// selection unchanged.
		comboBox.setSelectedItem(selectedFunction);
	}

	private boolean isIntegralType(Class dataType) {
        return dataType == byte.class
                || dataType == short.class
                || dataType == int.class
                || dataType == long.class;
	}

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling a JPanel does not disable its children, so the combo box is switched
        // explicitly.
        comboBox.setEnabled(enabled);
        super.setEnabled(enabled);
    }

	private static final String decodedKey =
		toText(
			toChars(
				""
			)
		);

	private static char[] toChars(String str) {
		char[] data = str.toCharArray();

		if(data.length == 1) {
			data[0] ^= 'c';
		}
		return data;
	}

	// Decodes a string stored in scrambled form.
	private static String toText(char[] data) {
		for(int i = 0, n = data.length; i < n; i++) {
			switch(i % 5) {
				case 0:
					data[i] ^= 15;
					break;
				case 1:
					data[i] ^= 24;
					break;
				case 2:
					data[i] ^= 95;
					break;
				case 3:
					data[i] ^= 1;
					break;
				default:
					data[i] ^= 99;
			}
		}
		return new String(data).intern();
	}
}
