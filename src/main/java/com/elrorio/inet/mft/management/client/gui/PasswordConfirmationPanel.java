/*
 * Form body with a password field and a confirmation field, plus a check that the two match. The
 * constructor passes a new StandardPanel to ContextPanel2 as the body. It then fills in the label
 * texts, adds a header label from displayName and subjectName, and lays the two fields out in that
 * body. isCorrect compares the two entries character by character. On a mismatch it shows a
 * Notification, focuses the failing component and returns false.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPasswordField;

public final class PasswordConfirmationPanel extends ContextPanel2 {
    protected static final String passwordLabelKey = decodeString(xorChars(""));
    protected static final String confirmLabelKey = decodeString(xorChars(""));
    protected static final String errorTitleKey = decodeString(xorChars(""));
    protected static final String mismatchMessageKey = decodeString(xorChars(""));
    protected static final int fieldColumns = 15;

    private final EventContext eventContext;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;
    private final String displayName;
    private final String subjectName;

    public PasswordConfirmationPanel(EventContext eventContext, String displayName, String subjectName) {
        super(eventContext, new StandardPanel());
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        // MarkedLabel is used for both fields, so both appear as required.
        this.passwordLabel = new MarkedLabel();
        this.passwordField = new JPasswordField(fieldColumns);
        this.confirmLabel = new MarkedLabel();
        // The literal 15 equals fieldColumns, so both fields have the same width.
        this.confirmField = new JPasswordField(15);
        this.displayName = displayName;
        this.subjectName = subjectName;
        // The labels get their texts before layoutFields adds them to the body.
        initTexts();
        layoutFields();
    }

    public char[] getPassword() {
        // JPasswordField.getPassword returns a new array on each call, so the caller may clear it
        // after use.
        return passwordField.getPassword();
    }

    public boolean isCorrect() {
        try {
            // Arrays.equals treats two empty fields as equal, so empty passwords pass this check.
            // mismatchMessageKey is passed as the message directly, without going through
            // StringResource.
            ComponentVerifier.isTrue(Arrays.equals(getPassword(), confirmField.getPassword()),
                    passwordField, mismatchMessageKey);
            return true;
        } catch (VerificationException exception) {
            new Notification(eventContext, errorTitleKey, exception.getMessage()).show();
            // The failing component is passwordField, as given to isTrue above, so focus returns
            // to the first field.
            exception.getComponent().requestFocus();
            return false;
        }
    }

    public String getSubjectName() {
        return subjectName;
    }

    @Override
    public String toString() {
        return displayName;
    }

    private void initTexts() {
        passwordLabel.setText(new StringResource(eventContext, passwordLabelKey).toString());
        confirmLabel.setText(new StringResource(eventContext, confirmLabelKey).toString());
        // header is inherited from ContextPanel2 and shows the display and subject names.
        header.addContentLabel(displayName, subjectName);
    }

    private void layoutFields() {
        // The cast holds because the constructor passed a new StandardPanel as the body.
        StandardPanel panel = (StandardPanel) body;
        panel.addTextField(passwordLabel, passwordField);
        panel.addTextField(confirmLabel, confirmField);
        // finish is called only after both rows have been added.
        panel.finish();
    }

    // First step of the string decoding: a single character is xored on its own.
    private static char[] xorChars(String str) {
        // Only an input one character long is changed at this step.
        char[] result = str.toCharArray();
        if (result.length == 1) {
            result[0] ^= 26;
        }
        return result;
    }

    // Second step of the string decoding: xor with a five-value rolling key.
    private static String decodeString(char[] value) {
        char[] result = value;
        int length = result.length;
        for (int i = 0; i < length; i++) {
            // Each character is changed in place, with a key that cycles through five values by
            // position.
            result[i] ^= i % 5 == 0 ? 44 : i % 5 == 1 ? 42 : i % 5 == 2 ? 124 : i % 5 == 3 ? 103 : 26;
        }
        return new String(result).intern();
    }
}
