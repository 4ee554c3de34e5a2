/*
 * Builds the input for one named property and picks it by the property's Class: a true/false radio
 * pair for boolean, an IntegerSpinner for byte, short, int and long, or a text field for String.
 * The constructor creates all three kinds of input, and init selects one as currentComponent,
 * which addTo places after the name label. Only primitive classes and String.class match, so
 * wrapper types such as Integer.class are rejected like any other type, and with bypassChecks
 * false init throws IllegalArgumentException for them.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.IntegerSpinner;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ValuePanel {

    /**
     * Widths in text columns of the spinner and the text field.
     */
    private static final int NUMBER_COLUMN = 5;

    private static final int STRING_COLUMN = 15;

    /**
     * Compared by identity against primitive class objects and String.class.
     */
    private final Class type;

    private final JLabel nameLabel;

    private final JRadioButton trueButton;

    private final JRadioButton falseButton;

    private final IntegerSpinner numberSpinner;

    private final JTextField stringField;

    /**
     * Chosen once in init; addTo places it and picks its layout constraint from it.
     */
    private JComponent currentComponent;

    /**
     * Entry 0 prefixes the exception message; entries 1 and 2 are the constraints for the text
     * field and for every other input.
     */
    private static final String[] TOKENS = {
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")) };

    public ValuePanel(Class type, String name) {
        boolean _bypassChecks = ExpressionTestDialog.bypassChecks;
        this.type = type;

        nameLabel = new JLabel(name);
        trueButton = new JRadioButton(Boolean.TRUE.toString());
        falseButton = new JRadioButton(Boolean.FALSE.toString());

        // The range covers all of long so long properties fit, and the spinner starts at 0.
        numberSpinner = new IntegerSpinner(Long.MIN_VALUE, Long.MAX_VALUE);
        numberSpinner.setIntValue(0);
        numberSpinner.setColumns(NUMBER_COLUMN);

        stringField = new JTextField(STRING_COLUMN);

        // init runs last because it needs type and all of the widgets.
        init();
        if (AbstractEvent.toggled) {
            ExpressionTestDialog.bypassChecks = !_bypassChecks;
        }
    }

    public String getName() {
        return nameLabel.getText();
    }

    /**
     * With bypassChecks false this returns at the first match: Boolean.TRUE or Boolean.FALSE from
     * the radio pair, the spinner value for number types, or the field text for String. An
     * unmatched type falls through to the plain new Object.
     */
    public Object getValue() {
        boolean _bypassChecks = ExpressionTestDialog.bypassChecks;
        Object value = new Object();
        if (type == boolean.class) {
            value = trueButton.isSelected() ? Boolean.TRUE : Boolean.FALSE;
            if (!_bypassChecks) {
                return value;
            }
        }
        if (isNumberType()) {
            value = numberSpinner.getValue();
            if (!_bypassChecks) {
                return value;
            }
        }
        if (type == String.class) {
            value = stringField.getText();
        }

        return value;
    }

    /**
     * Adds the label and then the input; the text field gets its own constraint, while the radio
     * panel and spinner share the other.
     */
    public void addTo(JPanel component) {
        component.add(nameLabel);
        String constraints = currentComponent == stringField ? TOKENS[1] : TOKENS[2];
        component.add(currentComponent, constraints);
    }

    /**
     * With bypassChecks false, a Boolean selects the matching radio button, a Number goes to the
     * spinner, and anything else is written to the text field through toString, which throws
     * NullPointerException for null.
     */
    public void setValue(Object value) {
        boolean _bypassChecks = ExpressionTestDialog.bypassChecks;
        if (value instanceof Boolean) {
            boolean b = (Boolean) value;
            trueButton.setSelected(b);
            falseButton.setSelected(!b);
            if (!_bypassChecks) {
                return;
            }
        }
        if (value instanceof Number) {
            numberSpinner.setValue(value);
            if (!_bypassChecks) {
                return;
            }
        }

        stringField.setText(value.toString());
    }

    private void init() {
        boolean _bypassChecks = ExpressionTestDialog.bypassChecks;
        // The ButtonGroup keeps the two radio buttons mutually exclusive, and true is preselected
        // so a boolean value is always defined.
        ButtonGroup group = new ButtonGroup();
        group.add(trueButton);
        group.add(falseButton);
        trueButton.setSelected(true);

        if (type == boolean.class) {
            JPanel booleanValuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            booleanValuePanel.add(trueButton);
            booleanValuePanel.add(falseButton);
            currentComponent = booleanValuePanel;
            if (!_bypassChecks) {
                return;
            }
        }
        if (isNumberType()) {
            currentComponent = numberSpinner;
            if (!_bypassChecks) {
                return;
            }
        }
        if (type == String.class) {
            currentComponent = stringField;
            if (!_bypassChecks) {
                return;
            }
        }

        throw new IllegalArgumentException(TOKENS[0] + type);
    }

    /**
     * Only primitive integer classes count; float and double, like wrapper classes, do not match.
     */
    private boolean isNumberType() {
        return type == byte.class ||
                type == short.class ||
                type == int.class ||
                type == long.class;
    }

    /**
     * Returns the characters of source; only a single-character string has that character XORed
     * with 3 first.
     */
    private static char[] prepareChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 3);
        }
        return chars;
    }

    // XORs each character with a key that cycles over five values
    private static String decode(char[] source) {
        // The array is changed in place. Index 6 gives 6 % 5 = 1 and so mask 34, while every index
        // with remainder 4 keeps the default mask 3.
        char key[] = source;
        for (int i = 0, n = key.length; i < n; i++) {
            int mask = 3;
            switch (i % 5) {
                case 0: {
                    mask = (char) 10;
                    break;
                }
                case 1: {
                    mask = (char) 34;
                    break;
                }
                case 2: {
                    mask = (char) 89;
                    break;
                }
                case 3: {
                    mask = (char) 113;
                    break;
                }
            }
            key[i] = (char) (key[i] ^ mask);
        }

        return new String(key).intern();
    }
}
