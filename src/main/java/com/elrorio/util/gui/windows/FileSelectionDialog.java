package com.elrorio.util.gui.windows;

import com.elrorio.util.CancellationException;
import java.awt.Component;
import java.io.File;
import javax.swing.JFileChooser;

/**
 * File and directory choosers.
 */
public final class FileSelectionDialog {

    private FileSelectionDialog() {
    }

    /**
     * Lets the user choose a directory.
     *
     * @param approveText the text of the approve button
     * @throws CancellationException if the user cancels
     */
    public static File getDirectory(Component parent, String title, String approveText)
        throws CancellationException {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showDialog(parent, approveText) != JFileChooser.APPROVE_OPTION) {
            throw new CancellationException();
        }
        return chooser.getSelectedFile();
    }

}
