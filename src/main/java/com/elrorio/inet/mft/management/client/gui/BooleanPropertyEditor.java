/*
 * Edits a boolean property as two radio buttons in one button group, so at most one is selected.
 * Values pass in and out as strings produced and parsed by Boolean. The constructor builds the
 * buttons, selects the descriptor's default through reset, and lays out the inherited label across
 * two columns on row 0 with the two buttons side by side on row 1.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;

import java.awt.GridBagConstraints;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public final class BooleanPropertyEditor extends AbstractPropertyPanel {
    private final JRadioButton trueButton;
    private final JRadioButton falseButton;

    /**
     * Resource keys for the two captions, built once at class load by passing a literal through
     * prepare and then decode.
     */
    private static final String trueLabel = decode(prepare(""));
    private static final String falseLabel = decode(prepare(""));

    public BooleanPropertyEditor(EventContext context, PropertyDescriptor descriptor) {
        super(context, descriptor);

        trueButton = new JRadioButton(new StringResource(context, trueLabel).toString());
        falseButton = new JRadioButton(new StringResource(context, falseLabel).toString());

        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(trueButton);
        buttonGroup.add(falseButton);

        // Runs after both buttons exist, so the panel first shows the field's default value.
        reset();

        int y = 0;

        add(label, new GBC().setGridX(0).setGridY(y).setGridWidth(2).setAnchor(GridBagConstraints.WEST).setInsets(0, 0, 0, 0).setFill(GridBagConstraints.HORIZONTAL).setWeightX(1d));

        y++;
        add(trueButton, new GBC().setGridX(0).setGridY(y).setInsets(5, 0, 0 , 0).setAnchor(GridBagConstraints.WEST));
        add(falseButton, new GBC().setGridX(1).setGridY(y).setInsets(5, 5, 0 , 0).setAnchor(GridBagConstraints.WEST));

        if (AbstractGuiEventHandler.enabledFlag != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    @Override
    public String getValue() {
        // Reads only the true button; if neither button is selected the result is "false".
        return (trueButton.isSelected() ? Boolean.TRUE : Boolean.FALSE).toString();
    }

    @Override
    public void setValue(String value) {
        // Boolean.valueOf gives true only for "true" in any letter case; null or any other text
        // selects the false button.
        final Boolean b = Boolean.valueOf(value);

        trueButton.setSelected(b);
        falseButton.setSelected(!b);
    }

    @Override
    public void reset() {
        // Assumes the descriptor's field type is a BooleanField; any other type throws
        // ClassCastException here.
        final BooleanField field = (BooleanField) propertyDescriptor.getFieldType();

        trueButton.setSelected(field.getDefaultValue());
        falseButton.setSelected(!field.getDefaultValue());
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enables or disables the two buttons, not the inherited label.
        trueButton.setEnabled(enabled);
        falseButton.setEnabled(enabled);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String s) {
        // Only a one-character input is altered, by XOR with 0x5b; input of any other length
        // passes through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5b;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on the position mod 5: index 7 gives 7 % 5 = 2, so key 78. The
            // result is interned, so equal texts share one instance.
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
