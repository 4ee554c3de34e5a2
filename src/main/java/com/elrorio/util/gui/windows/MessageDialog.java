package com.elrorio.util.gui.windows;

import java.awt.Component;
import javax.swing.JOptionPane;

/**
 * Message boxes.
 */
public final class MessageDialog {

    private MessageDialog() {
    }

    public static void showError(Component parent, String title, String message) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
    }

    public static void showInformation(Component parent, String title, String message) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

}
