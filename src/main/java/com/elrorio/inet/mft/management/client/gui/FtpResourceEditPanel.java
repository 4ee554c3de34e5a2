/*
 * Form for creating or editing an FTP resource descriptor, with fields for name, host, port,
 * connection type, credentials, key, timeout, log directory and time-to-live. The constructor
 * builds the widgets, sets their texts from the labels table and wires checkbox controllers to
 * dependent fields. It then lays out a scrollable form above a button panel holding a connection
 * test action. setDescriptor copies a descriptor into the widgets, getDescriptor builds a new one
 * from them, and isCorrect checks the required fields and reports the first empty one. Timeout and
 * time-to-live are shown in minutes but stored in milliseconds.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.DisablingController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class FtpResourceEditPanel extends ContextPanel implements ResourceSelector {
    private static final int defaultPort = 21;
    /**
     * Converts between spinner minutes and descriptor milliseconds: 60 * 1000 = 60000.
     */
    private static final long millisPerMinute = 60 * 1000;

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(20);
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel connectionTypeLabel;
    private final JComboBox connectionTypeCombo;
    private final JCheckBox keyCheckBox;
    private final JComboBox keyCombo;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JCheckBox credentialsCheckBox;
    private final JCheckBox passiveCheckBox;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel timeoutUnitLabel;
    private final JButton actionButton;

    private final JCheckBox logCheckBox;
    private final JTextField logDirectoryField;
    private final JButton browseButton;

    private final JCheckBox ttlCheckBox;
    private final IntegerSpinner ttlSpinner;
    private final JLabel ttlUnitLabel;

    public FtpResourceEditPanel(EventContext context, String[] keyNames, boolean editable) {
        super(context);

        // The editable flag affects only the name field; every other widget stays editable.
        nameField.setEditable(editable);
        hostLabel = new MarkedLabel();
        hostField = new JTextField(20);
        portLabel = new JLabel();
        portSpinner = new PortSpinner(1, 65535, defaultPort);
        connectionTypeLabel = new JLabel();
        connectionTypeCombo = new JComboBox(FtpResourceDescriptor.ALL_TYPES);
        // A new panel starts on the first connection type in FtpResourceDescriptor.ALL_TYPES.
        connectionTypeCombo.setSelectedIndex(0);
        keyCheckBox = new JCheckBox();
        keyCombo = new JComboBox(keyNames);
        // With no key names, the key checkbox and combo start disabled, and setDescriptor then
        // skips key selection because it tests keyCheckBox.isEnabled().
        if (keyNames.length == 0) {
            keyCheckBox.setEnabled(false);
            keyCombo.setEnabled(false);
        }
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(20);
        passwordLabel = new JLabel();
        passwordField = new JPasswordField(20);
        credentialsCheckBox = new JCheckBox();
        // A new panel starts with stored credentials off; passive mode is switched on below.
        credentialsCheckBox.setSelected(false);

        timeoutUnitLabel = new JLabel();
        timeoutSpinner = new IntegerSpinner(0, 60, 1, 1);
        timeoutLabel = new JLabel();
        passiveCheckBox = new JCheckBox();
        passiveCheckBox.setSelected(true);
        // The test action is given this panel as its resource selector.
        actionButton = new JButton(new TestFtpConnectionAction(this.context, this));

        logCheckBox = new JCheckBox();
        logDirectoryField = new JTextField(10);
        // The mnemonic is the first character of the resolved labels[16] text; createFileChooser
        // runs here, after super has set the context it reads.
        browseButton = new JButton(new BrowseFileAction(
                new StringResource(this.context, labels[15]).toString(),
                new StringResource(this.context, labels[16]).toString().charAt(0),
                createFileChooser(), logDirectoryField));

        ttlCheckBox = new JCheckBox();
        ttlSpinner = new IntegerSpinner(1, 120, 1, 10);
        ttlUnitLabel = new JLabel();

        // The TTL spinner is tied to the TTL checkbox here, before the other controllers are
        // linked.
        new EnablingController(ttlCheckBox, ttlSpinner);

        // Texts, controllers and layout follow in that order, after every widget has been created,
        // since the layout adds the fields to panels.
        setLabelTexts();

        linkControllers();
        layoutComponents();

        if (ClientFlags.mode != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    public FtpResourceEditPanel(EventContext context, String[] keyNames, FtpResourceDescriptor descriptor) {
        // Passes editable false, so the name of an existing resource cannot be changed, then fills
        // the widgets from the descriptor.
        this(context, keyNames, false);
        setDescriptor(descriptor);
    }

    public boolean accepts(ResourceDescriptor resource) {
        return resource instanceof FtpResourceDescriptor;
    }

    public ResourceDescriptor getDescriptor() {
        // Builds a new descriptor on every call. With stored credentials selected, username and
        // password are passed as null; key, log directory and TTL are null unless their checkboxes
        // are on. Example: a timeout spinner at 2 becomes 2 * 60000 = 120000 ms.
        return new FtpResourceDescriptor(nameField.getText(), hostField.getText(),
                portSpinner.getIntValue(),
                (String) connectionTypeCombo.getSelectedItem().toString(),
                credentialsCheckBox.isSelected() ? null : usernameField.getText(),
                credentialsCheckBox.isSelected() ? null : new String(passwordField.getPassword()),
                passiveCheckBox.isSelected(), credentialsCheckBox.isSelected(),
                timeoutSpinner.getLongValue() * millisPerMinute,
                keyCheckBox.isSelected() ? (String) keyCombo.getSelectedItem().toString() : null,
                logCheckBox.isSelected() ? logDirectoryField.getText() : null,
                ttlCheckBox.isSelected() ? new Long(ttlSpinner.getLongValue() * millisPerMinute) : null);
    }

    public void setDescriptor(ResourceDescriptor newDescriptor) {
        // Casts without checking, so only descriptors for which accepts returns true may be
        // passed; any other type throws ClassCastException.
        FtpResourceDescriptor descriptor = (FtpResourceDescriptor) newDescriptor;
        nameField.setText(descriptor.getName());
        hostField.setText(descriptor.getHost());
        portSpinner.setIntValue(descriptor.getPort());
        connectionTypeCombo.setSelectedItem(descriptor.getConnectionType());
        passiveCheckBox.setSelected(descriptor.getPassive());
        // Username and password are copied only when the descriptor does not use stored
        // credentials; otherwise the fields keep whatever text they already held.
        if (!descriptor.getUsingCredentials()) {
            usernameField.setText(descriptor.getUsername());
            passwordField.setText(descriptor.getPassword());
            credentialsCheckBox.setSelected(false);
            usernameField.setEnabled(true);
            passwordField.setEnabled(true);
            if (ClientFlags.mode != 0) {
                credentialsCheckBox.setSelected(true);
            }
        } else {
            credentialsCheckBox.setSelected(true);
        }
        // Integer division truncates, so 150000 ms shows as 2 minutes.
        timeoutSpinner.setLongValue(descriptor.getTimeout() / millisPerMinute);

        // A key is selected only when keys exist and the descriptor's key is a valid string;
        // otherwise the key checkbox keeps its current state.
        if (keyCheckBox.isEnabled() && StringTools.isValidString(descriptor.getKey())) {
            keyCheckBox.setSelected(true);
            keyCombo.setSelectedItem(descriptor.getKey());
        }

        String log = descriptor.getLogDirectory();
        logCheckBox.setSelected(StringTools.isValidString(log));
        // The log field receives the descriptor's text even when the checkbox stays off.
        logDirectoryField.setText(log);

        ttlCheckBox.setSelected(descriptor.getTimeToLive() != null);
        // Without a TTL the spinner shows 1; with one of 600000 ms it shows 600000 / 60000 = 10.
        ttlSpinner.setLongValue(descriptor.getTimeToLive() != null ? descriptor.getTimeToLive().longValue() / millisPerMinute : 1);

        revalidate();
    }

    public boolean isCorrect() {
        // Checks name, then host, then username (only without stored credentials), then log
        // directory (only when logging is on). The first empty field raises VerificationException;
        // its message is shown as a notification, that field gets focus, and the method returns
        // false.
        try {
            ComponentVerifier.notEmpty(nameField, labels[11]);
            ComponentVerifier.notEmpty(hostField, labels[14]);
            if (!credentialsCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(usernameField, labels[12]);
            }
            if (logCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(logDirectoryField, labels[13]);
            }

            return true;
        } catch (VerificationException ex) {
            new Notification(context, labels[10], ex.getMessage()).show();
            ex.getComponent().requestFocus();

            return false;
        }
    }

    @Override
    public String toString() {
        return labels[9];
    }

    private JFileChooser createFileChooser() {
        // The chooser is limited to directories and titled from labels[17].
        final JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, labels[17]).toString());
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        return fileChooser;
    }

    private void setLabelTexts() {
        nameLabel.setText(new StringResource(context, labels[31]).toString());
        hostLabel.setText(new StringResource(context, labels[29]).toString());
        portLabel.setText(new StringResource(context, labels[20]).toString());
        connectionTypeLabel.setText(new StringResource(context, labels[27]).toString());
        usernameLabel.setText(new StringResource(context, labels[24]).toString());
        passwordLabel.setText(new StringResource(context, labels[22]).toString());
        timeoutLabel.setText(new StringResource(context, labels[25]).toString());
        timeoutUnitLabel.setText(new StringResource(context, labels[19]).toString());
        credentialsCheckBox.setText(new StringResource(context, labels[18]).toString());

        keyCheckBox.setText(new StringResource(context, labels[30]).toString());
        passiveCheckBox.setText(new StringResource(context, labels[26]).toString());
        logCheckBox.setText(new StringResource(context, labels[21]).toString());
        ttlCheckBox.setText(new StringResource(context, labels[23]).toString());
        ttlUnitLabel.setText(new StringResource(context, labels[28]).toString());
    }

    private void linkControllers() {
        // The credentials checkbox drives username and password through a disabling controller.
        // The key and log checkboxes drive their widgets through enabling controllers, and the log
        // controller also covers the browse button.
        new DisablingController(credentialsCheckBox, new JComponent[] {usernameField, passwordField});
        new EnablingController(keyCheckBox, keyCombo);
        new EnablingController(logCheckBox, logDirectoryField, browseButton);
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());

        // labels[8] and labels[7] are the BorderLayout constraints for the scrolled form and the
        // button panel.
        add(new JScrollPane(createFormPanel()), labels[8]);
        add(createButtonPanel(), labels[7]);
    }

    private JPanel createFormPanel() {
        // MigLayout takes its layout, column and row constraints from labels entries, and the
        // per-component constraint strings from labels control where each label and field pair is
        // placed.
        JPanel gridPanel = new JPanel(new MigLayout("", labels[2], labels[3]));

        gridPanel.add(nameLabel);
        gridPanel.add(nameField, labels[5]);
        gridPanel.add(hostLabel);
        gridPanel.add(hostField, labels[5]);
        gridPanel.add(portLabel);
        gridPanel.add(portSpinner, labels[1]);
        gridPanel.add(connectionTypeLabel);
        gridPanel.add(connectionTypeCombo, labels[1]);
        gridPanel.add(timeoutLabel);
        gridPanel.add(UITools.createPanel(new JComponent[] {
                timeoutSpinner,
                timeoutUnitLabel
        }), labels[0]);

        gridPanel.add(usernameLabel);
        gridPanel.add(usernameField, labels[5]);

        gridPanel.add(passwordLabel);
        gridPanel.add(passwordField, labels[5]);
        gridPanel.add(keyCheckBox);
        gridPanel.add(keyCombo, labels[1]);
        // Selected during construction, so a new panel starts with TTL on; setDescriptor later
        // sets it from the descriptor.
        ttlCheckBox.setSelected(true);

        gridPanel.add(ttlCheckBox);
        gridPanel.add(UITools.createPanel(new JComponent[] {
                ttlSpinner,
                ttlUnitLabel
        }), labels[0]);

        gridPanel.add(logCheckBox);
        gridPanel.add(logDirectoryField, labels[4]);
        gridPanel.add(browseButton, labels[0]);

        gridPanel.add(credentialsCheckBox, labels[6]);
        gridPanel.add(passiveCheckBox, labels[6]);

        return gridPanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = UITools.createButtonsPanel(new JButton[] {
                actionButton
        }, 2);

        // A 12-pixel top gap separates the buttons from the form.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

        return buttonPanel;
    }

    /**
     * Declared last, but as a static field it is filled at class initialization, before any
     * constructor runs, so every index the constructor uses is ready. Each entry passes a literal
     * through prepare and then decode.
     */
    private static final String[] labels = new String[] {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is changed, by XOR with 5; input of any other length passes
        // through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 5;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys cycle through 93, 109, 125, 86 and 5 by i % 5; for i = 8, 8 % 5 = 3 selects 86,
            // and the interned result is shared across equal texts.
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
