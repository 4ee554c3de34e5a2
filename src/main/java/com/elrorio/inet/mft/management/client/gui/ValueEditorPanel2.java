package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.elements.IntegerSpinner;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Panel for editing primitive action parameters of different types.
 */
public final class ValueEditorPanel2 extends JPanel {

    private static final int SPINNER_COLUMNS = 5;
    private static final int TEXT_COLUMNS = 15;

    private final JRadioButton trueButton;
    private final JRadioButton falseButton;
    private final IntegerSpinner spinner;
    private final JTextField textField;

    private Class valueType;
    
    private static final String unsupportedTypeMessage =
        xorDecode(toXorChars(""));

    public ValueEditorPanel2() {
        super(new FlowLayout(FlowLayout.LEFT));

        trueButton = new JRadioButton(Boolean.TRUE.toString());
        falseButton = new JRadioButton(Boolean.FALSE.toString());
        ButtonGroup group = new ButtonGroup();
        group.add(trueButton);
        group.add(falseButton);
        trueButton.setSelected(true);

        spinner = new IntegerSpinner(Long.MIN_VALUE, Long.MAX_VALUE);
        spinner.setIntValue(0);
        spinner.setColumns(SPINNER_COLUMNS);

        textField = new JTextField(TEXT_COLUMNS);

        setVisible(false);
    }

    /**
     * Sets value of primitive type, whose representation will be created.
     * <p/>
     * Supported type are:
     * <ul>
     * <li>boolean
     * <li>byte
     * <li>short
     * <li>int
     * <li>long
     * <li>string.
     * </ul>
     *
     * @param type primitive type.
     * @throws IllegalArgumentException if the type is not supported.
     */
    public void setValueType(Class type) {
        Assert.notNull(type);

        valueType = type;
        removeAll();

        if (valueType == Boolean.TYPE) {
            add(trueButton);
            add(falseButton);
            revalidate();
            repaint();
            setVisible(true);
            return;
        }

        if (isIntegralType(valueType)) {
            add(spinner);
            revalidate();
            repaint();
            setVisible(true);
            return;
        }

        if (valueType == String.class) {
            add(textField);
            revalidate();
            repaint();
            setVisible(true);
            return;
        }

        throw new IllegalArgumentException(unsupportedTypeMessage);
    }

    /**
     * Returns primitive value represented in this panel.
     *
     * @return primitive value as Object.
     */
    public Object getValue() {
        Object result = new Object();

        if (valueType == Boolean.TYPE) {
            result = trueButton.isSelected() ? Boolean.TRUE : Boolean.FALSE;
        } else if (isIntegralType(valueType)) {
            result = spinner.getValue();
        } else if (valueType == String.class) {
            result = textField.getText();
        }

        return result;
    }

    /**
     * Creates representation of primitive value.
     *
     * @param value value to represent.
     */
    public void setValue(Object value) {
        if (value instanceof Boolean) {
            if (((Boolean) value).booleanValue()) {
                trueButton.setSelected(true);
            } else {
                falseButton.setSelected(true);
            }
        } else if (value instanceof Number) {
            spinner.setValue(value);
        } else {
            textField.setText(value.toString());
        }
    }

    /**
     * Sets this panel enabled or disabled and all its nested components.
     *
     * @param enabled enables panel and its nested components if true or disables otherwise.
     */
    public void setEnabled(boolean enabled) {
        trueButton.setEnabled(enabled);
        falseButton.setEnabled(enabled);
        spinner.setEnabled(enabled);
        textField.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    private boolean isIntegralType(Class type) {
        return (type == Byte.TYPE) ||
                (type == Short.TYPE) ||
                (type == Integer.TYPE) ||
                (type == Long.TYPE);
    }

    /**
     * Converts given String to chars; a single char is XORed with a fixed key.
     *
     * @param str input String.
     * @return array of chars
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x50);
        }

        return chars;
    }

    /**
     * XOR-decodes given char array with a rotating five-value key into an interned String.
     *
     * @param chars array of XORed chars
     * @return decoded String instance
     */
    private static String xorDecode(char[] chars) {
        int len = chars.length;
        for (int i = 0; len > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
