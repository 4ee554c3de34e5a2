package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.StringTools;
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

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Panel for editing the failover service settings.
 */
class FailoverPanel extends ContextPanel {

    private static final long SECOND_MILLIS = 1000;

    private final JCheckBox enabledBox = new JCheckBox();

    private final JLabel hostLabel = new MarkedLabel();
    private final JTextField hostField = new JTextField();

    private final JLabel portLabel = new JLabel();
    private final PortSpinner portSpinner = new PortSpinner();

    private final JLabel timeoutLabel = new JLabel();
    private final IntegerSpinner timeoutSpinner
            = new IntegerSpinner(1L, 60L, 1L);

    private final JLabel passwordLabel = new MarkedLabel();
    private final JPasswordField passwordField = new JPasswordField();

    private final JLabel confirmLabel = new MarkedLabel();
    private final JPasswordField confirmField = new JPasswordField();

    private final JCheckBox substitutionBox = new JCheckBox();
    private final JTextField substitutionField = new JTextField();

    private final JCheckBox forceStartBox = new JCheckBox();

    private final JButton actionButton;

    // encoded string table, decoded when the class is loaded
    private static final String[] STRINGS = {decodeString(toKeyedChars("")), decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")), decodeString(toKeyedChars("")), decodeString(toKeyedChars("")), decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")), decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")), decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars(""))};

    public FailoverPanel(
        EventContext context,
        FailoverServiceConfiguration configuration
    ) {
        super(context);
        this.actionButton = new JButton(new ExecuteTaskAction(context, this));
        setLabelTexts();
        setupLayout();
        loadConfiguration(configuration);
    }

    public FailoverServiceConfiguration getConfiguration() {
        return new FailoverServiceConfiguration(
            getManagerConfiguration(),
            getSubstitution(),
            enabledBox.isSelected(),
            forceStartBox.isSelected()
        );
    }

    public String getSubstitution() {
        return substitutionBox.isSelected()?substitutionField.getText() : "";
    }

    public boolean isForceStart() {
        return forceStartBox.isSelected();
    }

    public ManagerConfiguration getManagerConfiguration() {
        return new ManagerConfiguration(
            hostField.getText(),
            portSpinner.getIntValue(),
            new String(passwordField.getPassword()),
            timeoutSpinner.getIntValue() * SECOND_MILLIS,
            false
        );
    }

    public boolean verifySubstitution() {
        try {
            if (substitutionBox.isSelected()) {
                ComponentVerifier.notEmpty(substitutionField, STRINGS[2]);
            }
            return true;
        } catch (VerificationException e) {
            new Notification(context, STRINGS[14], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public void validateFields() throws VerificationException {
        ComponentVerifier.notEmpty(hostField, STRINGS[3]);

        ComponentVerifier.notEmpty(passwordField, STRINGS[4]);

        ComponentVerifier.isTrue(
            Arrays.equals(passwordField.getPassword(), confirmField.getPassword()),
            passwordField,
            STRINGS[4]
        );

        if (substitutionBox.isSelected()) {
            ComponentVerifier.notEmpty(substitutionField, STRINGS[2]);
        }
    }

    @Override
    public String toString() {
        return new StringResource(context, STRINGS[13]).toString();
    }

    private void loadConfiguration(FailoverServiceConfiguration configuration) {
        enabledBox.setSelected(configuration.isEnabled());

        hostField.setText(configuration.getManagerConfiguration().getHost());
        portSpinner.setIntValue(configuration.getManagerConfiguration().getPort());
        timeoutSpinner.setLongValue(
            configuration.getManagerConfiguration().getConnectionTimeout() / SECOND_MILLIS
        );

        passwordField.setText(configuration.getManagerConfiguration().getPassword());
        confirmField.setText(configuration.getManagerConfiguration().getPassword());

        substitutionBox.setSelected(
            StringTools.isValidString(configuration.getSubstitution())
        );
        substitutionField.setText(configuration.getSubstitution());

        forceStartBox.setSelected(configuration.isForceStart());
    }

    private void setLabelTexts() {
        enabledBox.setText(new StringResource(context,STRINGS[19]).toString());
        hostLabel.setText(new StringResource(context, STRINGS[21]).toString());
        portLabel.setText(new StringResource(context, STRINGS[20]).toString());
        timeoutLabel.setText(new StringResource(context, STRINGS[15]).toString());
        passwordLabel.setText(new StringResource(context, STRINGS[18]).toString());
        confirmLabel.setText(new StringResource(context, STRINGS[22]).toString());
        substitutionBox.setText(new StringResource(context, STRINGS[17]).toString());
        forceStartBox.setText(new StringResource(context, STRINGS[16]).toString());
    }

    private void setupLayout() {
        new DisablingController(enabledBox, actionButton);
        new EnablingController(substitutionBox, substitutionField);

        setLayout(new BorderLayout());
        add(createSettingsPanel(), STRINGS[1]);
        add(createButtonPanel(), STRINGS[0]);
    }

    private JPanel createSettingsPanel() {
        JPanel panel = new JPanel(
            new MigLayout("", STRINGS[11], STRINGS[7])
        );

        panel.add(enabledBox, STRINGS[10]);

        panel.add(hostLabel);
        panel.add(hostField, STRINGS[9]);

        panel.add(portLabel);
        panel.add(portSpinner, STRINGS[5]);

        panel.add(timeoutLabel);
        panel.add(timeoutSpinner, STRINGS[5]);

        panel.add(passwordLabel);
        panel.add(passwordField, STRINGS[9]);

        panel.add(confirmLabel);
        panel.add(confirmField, STRINGS[9]);

        panel.add(substitutionBox, STRINGS[12]);
        panel.add(substitutionField, STRINGS[8]);

        panel.add(forceStartBox, STRINGS[6]);

        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[] {actionButton}, 2);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

	private static char[] toKeyedChars(String chars) {
		char[] c = chars.toCharArray();
		if (c.length == 1)
			c[0] = (char) (c[0] ^ 'S');
		return c;
	}

	// XORs each character with a five-character repeating key
	private static String decodeString(char[] c) {
		for (int i = 0, j = c.length; i < j; i++) {
			switch (i % 5) {
			case 0:
				c[i] = (char) (c[i] ^ '\u000B');
				break;
			case 1:
				c[i] = (char) (c[i] ^ '\u001A');
				break;
			case 2:
				c[i] = (char) (c[i] ^ 'Q');
				break;
			case 3:
				c[i] = (char) (c[i] ^ '\\');
				break;
			default:
				c[i] = (char) (c[i] ^ 'S');
				break;
			}
		}
		return new String(c).intern();
	}
}
