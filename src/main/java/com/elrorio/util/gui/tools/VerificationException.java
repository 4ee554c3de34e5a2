package com.elrorio.util.gui.tools;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Thrown when the value of an input component is not valid.
 */
public class VerificationException extends Exception {

    private final JComponent component;

    public VerificationException(JComponent component, String message) {
        super(message);
        this.component = component;
    }

    /** @return the component whose value is not valid */
    public JComponent getComponent() {
        return component;
    }

    public void setFocusToComponent() {
        if (component != null) {
            component.requestFocusInWindow();
        }
    }

    /** Shows the message in an error box with the title, then moves the focus to the component. */
    public void showError(String title) {
        JOptionPane.showMessageDialog(component, getMessage(), title, JOptionPane.ERROR_MESSAGE);
        setFocusToComponent();
    }

}
