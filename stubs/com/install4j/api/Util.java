/*
 * Stand-in for the installer host's com.install4j.api.Util (not served by any registry):
 * only the member this project calls.
 */
package com.install4j.api;

/**
 * Messages that an installer action shows to the user.
 */
public class Util {

    /**
     * Shows an error message: in a dialog where there is a screen, else on standard error.
     */
    public static void showErrorMessage(String message) {
        if (java.awt.GraphicsEnvironment.isHeadless()) {
            System.err.println(message);
        } else {
            javax.swing.JOptionPane.showMessageDialog(null, message, null, javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }
}
