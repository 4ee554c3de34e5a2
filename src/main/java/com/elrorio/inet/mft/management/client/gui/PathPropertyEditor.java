/*
 * Edits a path-typed property with a text field and a browse button that opens a file chooser
 * accepting both files and directories and writes the choice into the field. The value is read and
 * written directly as the field's text, and reset restores the field type's default. The button
 * label, mnemonic and chooser title are looked up as string resources using keys from static
 * initialisers.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.PathField;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public final class PathPropertyEditor extends AbstractPropertyPanel {

    private static final String browseMnemonic = decodeChars(encodeChars(""));
    private static final int columns = 20;
    private static final String browseLabel;
    private static final String chooserTitle;

    /**
     * Twenty columns sets the field's preferred width, not a limit on the path's length.
     */
    private final JTextField pathField = new JTextField(columns);
    
    public PathPropertyEditor(EventContext context, PropertyDescriptor p) {
        super(context, p);
        // The shared counter is copied here and written back incremented only when
        // AbstractEvent.toggled is set, so each construction adds one while that flag is on.
        int counter = AbstractGuiEventHandler.counter;
        // create contents
        reset();

        final JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle((new StringResource(this.context, chooserTitle)).toString());
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

        // The mnemonic is the first character of the resolved resource text, so that text must not
        // be empty or charAt(0) throws.
        Action a = new BrowseFileAction((new StringResource(this.context, browseLabel)).toString(), (new StringResource(this.context, browseMnemonic)).toString().charAt(0), chooser, this.pathField);
        JButton b = new JButton(a);
        this.addLabel(this.label);
        // Fill 2 and anchor 17 are GridBagConstraints HORIZONTAL and WEST, so the field stretches
        // across column 0 while the button keeps its own width in column 1.
        this.add(this.pathField, (new GBC()).setGridX(0).setGridY(1).setWeightX(1.0D).setInsets(5, 0, 0, 0).setFill(2).setAnchor(17));
        this.add(b, (new GBC()).setGridX(1).setGridY(1).setInsets(5, 5, 0, 0).setAnchor(17));
        if (AbstractEvent.toggled) {
            counter++;
            AbstractGuiEventHandler.counter = counter;
        }
    }

    public String getValue() {
        return this.pathField.getText();
    }

    public void setValue(String value) {
        this.pathField.setText(value);
    }

    public void reset() {
        // Assumes the property's field type is a PathField; any other type throws
        // ClassCastException.
        PathField pathType = (PathField) this.propertyDescriptor.getFieldType();
        this.pathField.setText(pathType.getDefaultValue());
    }
    
    /***********************************
     * STRING ENCODING SUPPORT 
     ***********************************/

    static {
        browseLabel = decodeChars(encodeChars(""));
    }
    
    static {
        chooserTitle = decodeChars(encodeChars(""));
    }

    /**
     * Changes only a one-character string, XORing that character with 73.
     */
    private static char[] encodeChars(String src) {
        char[] chars = src.toCharArray();
        if (chars.length != 1) return chars;
        chars[0] ^= 73;
        return chars;
    }

    /**
     * Keys cycle with the index mod 5, e.g. index 4 uses 73; the result is interned.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 103;
                    break;

                case 1:
                    chars[i] ^= 100;
                    break;

                case 2:
                    chars[i] ^= 23;
                    break;

                case 3:
                    chars[i] ^= 65;
                    break;

                default:
                    chars[i] ^= 73;
                    break;
            }
        }

        return new String(chars).intern();
    }
}
