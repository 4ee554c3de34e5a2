/*
 * Single-field input panel: a labelled text field laid out with MigLayout, plus a header content
 * label, used as the dialog body by the add and edit row actions. getValue returns the text only
 * when the non-empty check passes. On failure it shows a notification, focuses the field and
 * returns null.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.ContextPanel2;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class StringInputPanel extends ContextPanel2 {

    private final JLabel label = new MarkedLabel();
    private final JTextField textField = new JTextField();

    /**
     * Entry 0 is the notification title and entry 1 the verifier message; entries 2, 3 and 4 are
     * layout constraints; entry 5 is the header description, entry 6 the label text, and entry 7
     * the header title, also used by toString.
     */
    private static final String[] strings = new String[]{s(""),
            s(""),
            s(""),
            s(""),
            s(""),
            s(""),
            s(""),
            s("")};

    public StringInputPanel(EventContext context) {
        super(context, new JPanel());

        initLabels();
        layoutComponents();
    }

    public StringInputPanel(EventContext context, String value) {
        // Delegating first ensures the labels and layout exist before the initial text is set.
        this(context);

        textField.setText(value);
    }

    public String getValue() {
        // Each call runs isCorrect, so calling it on empty text shows the notification again;
        // callers see null for an invalid value.
        return isCorrect() ? textField.getText() : null;
    }

    public boolean isCorrect() {
        try {
            // notEmpty throws VerificationException, which carries both the message and the
            // component that failed.
            ComponentVerifier.notEmpty(textField, strings[1]);
            return true;
        } catch (VerificationException e) {
            new Notification(context, strings[0], e.getMessage()).show();
            e.getComponent().requestFocus();

            return false;
        }
    }

    @Override
    public String toString() {
        return new StringResource(context, strings[7]).toString();
    }

    private void initLabels() {
        label.setText(new StringResource(context, strings[6]).toString());

        header.addContentLabel(new StringResource(context, strings[7]).toString(), new StringResource(context, strings[5]).toString());
    }

    private void layoutComponents() {
        // MigLayout takes layout, column and row constraints in that order; the column constraints
        // come from entry 4 and the row constraints from entry 2.
        body.setLayout(new MigLayout("", strings[4], strings[2]));
        body.add(label);
        // The text field goes in after the label, with its own constraint from entry 3.
        body.add(textField, strings[3]);
    }

    // Decodes an obfuscated string constant.
    private static String s(String encoded) {
        return xorString(xorChars(encoded));
    }

    private static char[] xorChars(String encoded) {
        char[] c = encoded.toCharArray();
        if(c.length == 1) { c[0] ^= 27; }
        return c;
    }

    /**
     * Each character is XORed with a key picked by its index modulo 5, with keye used for the
     * fifth slot; the result is interned.
     */
    private static String xorString(char[] c) {
        int keye = 27;
        int keyo;
        for(int i = 0, j = c.length; i < j; i++) {
            switch(i%5) {
                case 0: keyo = 92; break;
                case 1: keyo = 50; break;
                case 2: keyo = 72; break;
                case 3: keyo = 115; break;
                default: keyo = keye;
            }
            c[i] ^= keyo;
        }
        return new String(c).intern();
    }

}
