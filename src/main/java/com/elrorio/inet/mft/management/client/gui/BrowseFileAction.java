package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * Custom implementation of {@link javax.swing.AbstractAction}
 * for browsing files.
 */
public class BrowseFileAction extends AbstractAction {

    private final JFileChooser fileChooser;
    private final JTextField pathField;

    private File selectedFile;

    private final static String mnemonicKey = xorDecode(toXorChars(""));

    /**
     * Constructs a BrowseFileAction with specified name, hotkey,
     * file chooser and file path text field.
     *
     * @param name        action name.
     * @param hotKey      hotkey key code.
     * @param fileChooser see {@link javax.swing.JFileChooser}.
     * @param pathField   see {@link javax.swing.JTextField}.
     */
    public BrowseFileAction(String name, char hotKey, JFileChooser fileChooser, JTextField pathField) {
        super(name);

        putValue(mnemonicKey, new Integer(hotKey));

        Assert.notNull(fileChooser);
        Assert.notNull(pathField);

        this.fileChooser = fileChooser;
        this.pathField = pathField;
        this.selectedFile = null;
    }

    /**
     * Browses file in {@link javax.swing.JFileChooser}. Sets
     * selected file in file chooser & a path input field.
     *
     * @param event associated event.
     */
    public void actionPerformed(ActionEvent event) {
        if (selectedFile != null && selectedFile.exists()) {
            fileChooser.setCurrentDirectory(selectedFile);
        }

        if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
            selectedFile = fileChooser.getSelectedFile();
            pathField.setText(selectedFile.getAbsolutePath());
        }
    }

    /**
     * Converts given String to chars; a single char is XORed with a fixed key.
     *
     * @param str String to convert.
     * @return array of chars.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x37;
        }
        return chars;
    }

    /**
     * XOR-decodes given char array with a rotating five-value key into an interned String.
     *
     * @param chars array of XORed chars.
     * @return decoded String instance.
     */
    private static String xorDecode(char[] chars) {
        int len = chars.length;
        for (int i = 0; len > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
