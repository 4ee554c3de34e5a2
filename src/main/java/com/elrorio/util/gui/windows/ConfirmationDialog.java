package com.elrorio.util.gui.windows;

import com.elrorio.util.CancellationException;
import java.awt.Component;
import javax.swing.JOptionPane;

/**
 * Question boxes.
 */
public final class ConfirmationDialog {

    private ConfirmationDialog() {
    }

    /** Asks a yes-no question. @throws CancellationException unless the answer is yes */
    public static void confirmYesNoQuestion(Component parent, String title, String message)
        throws CancellationException {
        int answer = JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE);
        if (answer != JOptionPane.YES_OPTION) {
            throw new CancellationException();
        }
    }

}
