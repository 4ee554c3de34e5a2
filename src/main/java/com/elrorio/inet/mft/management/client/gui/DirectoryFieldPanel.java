/*
 * Edits a directory-typed property with one text field and a browse button. The constructor loads
 * the property's default through reset(), then gives a directory-only file chooser to a
 * BrowseFileAction aimed at the same field, so typed and browsed paths land in one place. The keys
 * for the dialog title, button text and mnemonic are built at class load by the two XOR helpers
 * and resolved through StringResource.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * The custom panel for presentation and modification of {@link com.elrorio.util.reflection.types.DirectoryField}.<br>
 */
public final class DirectoryFieldPanel extends AbstractPropertyPanel {

    private static final String dialogTitleKey;
    private static final String buttonTextKey = decodeString(decodeChars(""));
    private static final String buttonMnemonicKey;
    private static final int fieldColumns = 20;
    private final JTextField pathField;

    /**
     * Creates a new instance of <code>DirectoryFieldPanel</code> with the given event
     * context and the property descriptor.
     * @param context the current context.
     * @param propertyDescriptor the property descriptor.
     */
    public DirectoryFieldPanel(EventContext context, PropertyDescriptor propertyDescriptor) {
        super(context, propertyDescriptor);
        // Created before reset() runs, because reset writes the default path into this field.
        pathField = new JTextField(fieldColumns);
        reset();
        JFileChooser fileChooser = new JFileChooser();
        String dialogTitle = new StringResource(context, dialogTitleKey).toString();
        fileChooser.setDialogTitle(dialogTitle);
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        String buttonText = new StringResource(context, buttonTextKey).toString();
        // Only the first character of the resolved text is used, so an empty resolved string would
        // throw StringIndexOutOfBoundsException here.
        char buttonMnemonic = new StringResource(context, buttonMnemonicKey).toString().charAt(0);
        JButton browseButton = new JButton(new BrowseFileAction(buttonText, buttonMnemonic, fileChooser, pathField));
        addLabel(label);
        // Weight 1.0 gives the text field all spare width in row 1, while the browse button in
        // column 1 keeps its own size.
        add(pathField, new GBC().setGridX(0).setGridY(1).setWeightX(1.0).
                setInsets(5, 0, 0, 0).setFill(2).setAnchor(17));
        add(browseButton, new GBC().setGridX(1).setGridY(1).setInsets(5, 5, 0, 0).setAnchor(17));
    }

    @Override
    public String getValue() {
        return pathField.getText();
    }

    @Override
    public void setValue(String value) {
        pathField.setText(value);
    }

    @Override
    public void reset() {
        // Casts without a check, so the descriptor's field type must be a DirectoryField or a
        // ClassCastException follows.
        DirectoryField field = (DirectoryField) propertyDescriptor.getFieldType();
        pathField.setText(field.getDefaultValue());
    }

    /**
     * Only a one-character input gets an extra XOR with 11; longer inputs pass through as the
     * fresh array from toCharArray.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 11;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key chosen by its index modulo 5 (45, 99, 15, 127, 11), so
     * index 7 uses 15; the input array is left unchanged and the result is interned.
     */
    private static String decodeString(char[] chars) {
        char[] resultChars = new char[chars.length];
        for (int i = 0, length = chars.length; i < length; i++) {
            resultChars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 45 : (i % 5 == 1 ? 99 : (i % 5 == 2 ? 15 : (i % 5 == 3 ? 127 : 11)))));
        }
        return new String(resultChars).intern();
    }

    static {
        dialogTitleKey = decodeString(decodeChars(""));
        buttonMnemonicKey = decodeString(decodeChars(""));
    }

}
