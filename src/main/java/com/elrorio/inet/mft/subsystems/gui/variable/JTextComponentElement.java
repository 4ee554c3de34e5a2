/*
 * Adapts a Swing text component to TextElement, inserting text at the caret and leaving the caret
 * just after the new text.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class JTextComponentElement implements TextElement {

    private final JTextComponent base;

    public JTextComponentElement(JTextComponent base) {
        this.base = base;
    }

    public void insertText(String text) {
        // A disabled or read-only component is left untouched, and the call does nothing.
        if (base.isEnabled() && base.isEditable()) {
            int caretPos = base.getCaretPosition();
            Document document = base.getDocument();
            try {
                document.insertString(caretPos, text, null);
                // The caret moves past the insert: a caret at 4 plus 6 characters of text gives
                // 10. Any exception from these steps is swallowed and the call just returns.
                base.setCaretPosition(caretPos + text.length());
                base.requestFocus();
            } catch (Exception ignored) {
            }
        }
    }
}
