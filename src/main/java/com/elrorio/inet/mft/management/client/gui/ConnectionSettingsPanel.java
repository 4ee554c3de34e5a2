/*
 * A form panel that edits a username, a port and a password, and checks its fields before callers
 * read them. The static label and message keys are resolved through StringResource against the
 * EventContext, so the shown text comes from the context. The constructor creates the fields, sets
 * the label texts and adds the rows before it fills in the given values. Callers should read back
 * through the getters only after isCorrect has returned true.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class ConnectionSettingsPanel extends StandardPanel implements Verifiable {

    private static final String titleText;
    private static final String usernameLabelText;
    private static final String portLabelText;
    private static final String passwordLabelText;
    private static final String errorTitle;
    private static final String usernameRequiredMessage;
    private static final String passwordRequiredMessage;
    /**
     * Width in columns shared by the username and password fields.
     */
    private static final int fieldColumns = 15;

    static {
        titleText = decode(prepare(""));
        usernameLabelText = decode(prepare(""));
        portLabelText = decode(prepare(""));
        passwordLabelText = decode(prepare(""));
        errorTitle = decode(prepare(""));
        usernameRequiredMessage = decode(prepare(""));
        passwordRequiredMessage = decode(prepare(""));
    }

    private final EventContext context;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;

    public ConnectionSettingsPanel(EventContext context, String username, int port, String password, boolean usernameOnly) {
        Assert.notNull(context);
        this.context = context;
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(fieldColumns);
        portLabel = new JLabel();
        // Port values are limited to 1 through 65535.
        portSpinner = new PortSpinner(1, 65535);
        passwordLabel = new MarkedLabel();
        passwordField = new JPasswordField(fieldColumns);
        initLabels();
        layoutFields(usernameOnly);
        // Values are set after layout, so each field exists and holds a value even when its row
        // was not added.
        usernameField.setText(username);
        portSpinner.setIntValue(port);
        passwordField.setText(password);
    }

    public String getUsername() {
        // Surrounding whitespace is trimmed here; getPassword returns the password as typed.
        return usernameField.getText().trim();
    }

    public int getPort() {
        return portSpinner.getIntValue();
    }

    public String getPassword() {
        // Builds a new String from the field's char array on each call.
        return new String(passwordField.getPassword());
    }

    /**
     * Checks the username first and then the password, so at most one message is shown. On the
     * first failure it shows a notification with that message, moves focus to the failing field
     * and returns false.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(usernameField, usernameRequiredMessage);
            ComponentVerifier.notEmpty(passwordField, passwordRequiredMessage);
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        // Resolves the title key against the context on each call.
        return new StringResource(context, titleText).toString();
    }

    private void initLabels() {
        usernameLabel.setText(new StringResource(context, usernameLabelText).toString());
        portLabel.setText(new StringResource(context, portLabelText).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelText).toString());
    }

    private void layoutFields(boolean usernameOnly) {
        // When usernameOnly is true, only the password row is added; otherwise the username and
        // port rows come first.
        if (!usernameOnly) {
            addTextField(usernameLabel, usernameField);
            addSpinner(portLabel, portSpinner);
        }
        addTextField(passwordLabel, passwordField);
        // Called once, after the last row has been added.
        finish();
    }

    /**
     * Turns the string into a char array. A single-character string has that character XORed with
     * a fixed mask; strings of any other length pass through unchanged.
     */
    private static final char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            int first = 0;
            char current = chars[first];
            char[] target = chars;
            target[first] = (char) (current ^ 0x5b);
        }
        return chars;
    }

    // Reverses the XOR masking of the string constants
    private static final String decode(char[] chars) {
        int position = 0;
        char[] array;
        int length = (array = chars).length;
        while (length > position) {
            char[] target = array;
            int index = position;
            char current = target[index];
            int key;
            switch (position++ % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 91;
                    break;
            }
            target[index] = (char) (current ^ key);
        }
        return new String(chars).intern();
    }
}
