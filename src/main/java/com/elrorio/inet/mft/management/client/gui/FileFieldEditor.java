/*
 * A property editor panel that lets the user type a single file path or pick one with a browse
 * button. The constructor creates the text field and fills it through reset with the FileField
 * default. It then sets up a files-only JFileChooser and hands both the chooser and the text field
 * to a BrowseFileAction behind the button. getValue and setValue read and write the text field
 * directly, so the edited value lives only in that component. The label sits above, and the field
 * and button share the next grid-bag row, where only the field stretches horizontally.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.awt.GridBagConstraints;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public final class FileFieldEditor extends AbstractPropertyPanel {

    private final JTextField pathField;
    private static final String mnemonicKey = decodeString(decodeChars(""));
    private static final int textColumns = 20;

    private static final String buttonTextKey = decodeString(decodeChars(""));
    private static final String dialogTitleKey = decodeString(decodeChars(""));

    public FileFieldEditor(EventContext context, PropertyDescriptor propertyDescriptor) {
        super(context, propertyDescriptor);

        pathField = new JTextField(textColumns);
        // reset has to run after pathField is assigned because it writes into it. It casts the
        // descriptor's field type to FileField, so a descriptor of any other type fails here with
        // a ClassCastException.
        reset();
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(new StringResource(context, dialogTitleKey).toString());
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        Action action = new BrowseFileAction(new StringResource(context, buttonTextKey).toString(),
                new StringResource(context, mnemonicKey).toString().charAt(0), fc, pathField);
        JButton button = new JButton(action);
        addLabel(label);
        add(pathField, new GBC().setGridX(0).setGridY(1).setWeightX(1.0).setInsets(5, 0, 0, 0).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.WEST));
        add(button, new GBC().setGridX(1).setGridY(1).setInsets(5, 5, 0, 0).setAnchor(GridBagConstraints.WEST));
    }

    @Override
    public String getValue() {
        return pathField.getText();
    }

    @Override
    public void setValue(String s) {
        pathField.setText(s);
    }

    @Override
    public void reset() {
        // The cast means this editor only works for properties whose field type is a FileField.
        // Calling reset discards whatever the user typed.
        FileField f = (FileField) propertyDescriptor.getFieldType();
        pathField.setText(f.getDefaultValue());
    }

    /**
     * Only an array of exactly one character is changed here. Longer input passes through
     * unchanged to decodeString.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 21;
        }
        return chars;
    }

    // Decodes an obfuscated string with a repeating five-key XOR.
    private static String decodeString(char[] result) {

        for (int i = 0, end = result.length; end > i; ++i) {

            byte mask = (byte) switch (i % 5) {
                case 0 -> 70;
                case 1 -> 85;
                case 2 -> 98;
                case 3 -> 8;
                default -> 21;
            };

            result[i] = (char) (result[i] ^ mask);
        }
        return new String(result).intern();
    }
}
