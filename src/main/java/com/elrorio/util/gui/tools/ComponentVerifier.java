package com.elrorio.util.gui.tools;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Checks of input components: each throws a {@link VerificationException} with the message when it fails.
 */
public final class ComponentVerifier {

    private ComponentVerifier() {
    }

    /** The text must have more than white space. */
    public static void notEmpty(JTextComponent component, String message) throws VerificationException {
        String text = component.getText();
        isTrue(text != null && text.trim().length() > 0, component, message);
    }

    public static void isTrue(boolean condition, JComponent component, String message) throws VerificationException {
        if (!condition) {
            throw new VerificationException(component, message);
        }
    }

}
