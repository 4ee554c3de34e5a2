/*
 * Swing panel for editing one manager connection: host, port, password with confirmation, a
 * timeout held in whole minutes, a debug flag, and an extra checkbox shown only when the
 * constructor asks for it. The constructor builds the widgets, fills the host combo from the
 * network interface addresses in the configuration cache, sets the label texts and lays the rows
 * out. setConfiguration copies a ManagerConfiguration into the widgets, and getConfiguration
 * builds a new one from them. isCorrect checks the host and both password fields and reports the
 * first failure to the user.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.ConfigurationCache;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.net.NetworkInterfaceInfo;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

class ManagerPanel extends ContextPanel implements Verifiable {

    /**
     * Fixed at construction; it decides whether optionBox is laid out and whether
     * setOptionSelected has any effect.
     */
    private final boolean showOptionBox;
    private final JLabel hostLabel;
    private final JComboBox hostCombo;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JCheckBox optionBox;
    private final JCheckBox debugBox;

    // encoded string table, decoded when the class is loaded
    private static final String[] STRINGS = {decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")), decodeString(toKeyedChars("")), decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")), decodeString(toKeyedChars("")), decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")), decodeString(toKeyedChars(""))};

    public ManagerPanel(EventContext context, boolean showOptionBox) {
        super(context);
        this.showOptionBox = showOptionBox;
        hostLabel = new MarkedLabel();
        // getHostAddresses reads the inherited context, which super(context) has already set; the
        // combo is editable so a host missing from the list can be typed in.
        hostCombo = new JComboBox(getHostAddresses());
        hostCombo.setEditable(true);
        portLabel = new JLabel();
        portSpinner = new PortSpinner(1, 65535);
        passwordLabel = new MarkedLabel();
        passwordField = new JPasswordField();
        confirmLabel = new MarkedLabel();
        confirmField = new JPasswordField();
        timeoutLabel = new JLabel();
        // The spinner value is treated as minutes: getConfiguration multiplies it by 60000 and
        // setConfiguration divides by 60000.
        timeoutSpinner = new IntegerSpinner(1L, 60L, 1L, 2L);
        optionBox = new JCheckBox();
        debugBox = new JCheckBox();
        setLabelTexts();
        layoutComponents();
    }

    /**
     * Builds a new configuration from the current widget state; the host is whatever the editable
     * combo holds, typed or picked, and the timeout goes from minutes to milliseconds, so 2
     * becomes 120000.
     */
    public ManagerConfiguration getConfiguration() {
        return new ManagerConfiguration(
            hostCombo.getSelectedItem().toString(),
            portSpinner.getIntValue(),
            new String(passwordField.getPassword()),
            timeoutSpinner.getIntValue() * 60000L,
            debugBox.isSelected()
        );
    }

    /**
     * A null configuration is ignored and the current values stay. The password goes into both
     * fields, so a loaded configuration passes the match check in isCorrect unchanged.
     */
    public void setConfiguration(ManagerConfiguration configuration) {
        if (configuration == null) {
            return;
        }
        hostCombo.setSelectedItem(configuration.getHost());
        portSpinner.setIntValue(configuration.getPort());
        passwordField.setText(configuration.getPassword());
        confirmField.setText(configuration.getPassword());
        // Integer division truncates toward zero, so a stored timeout of 90000 ms shows as 1
        // minute.
        timeoutSpinner.setIntValue(
            (int)(configuration.getConnectionTimeout() / 60000)
        );
        debugBox.setSelected(configuration.getDebug());
    }

    public boolean isOptionSelected() {
        return optionBox.isSelected();
    }

    /**
     * When the box is not shown, the call does nothing, so isOptionSelected keeps reporting the
     * box's initial state.
     */
    public void setOptionSelected(boolean b) {
        if (showOptionBox) {
            optionBox.setSelected(b);
        }
    }

    /**
     * Three checks run in order: the host must be non-blank after trimming, the password must be
     * non-empty, and the password must equal the confirmation. The first failure throws a
     * VerificationException; the catch shows its message, moves focus to the failing component and
     * returns false. The empty-password and mismatch cases share one message.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.isTrue(hostCombo.getSelectedItem().toString().trim().length() > 0,hostCombo,STRINGS[8]);
            ComponentVerifier.notEmpty(passwordField, STRINGS[9]);
            ComponentVerifier.isTrue(Arrays.equals(passwordField.getPassword(), confirmField.getPassword()),
                                     passwordField,
                                     STRINGS[9]);
            return true;
        } catch (VerificationException e) {
            new Notification(context, STRINGS[7], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    private void setLabelTexts() {
        hostLabel.setText(new StringResource(context, STRINGS[2]).toString());
        portLabel.setText(new StringResource(context, STRINGS[1]).toString());
        passwordLabel.setText(new StringResource(context, STRINGS[5]).toString());
        confirmLabel.setText(new StringResource(context, STRINGS[0]).toString());
        timeoutLabel.setText(new StringResource(context, STRINGS[4]).toString());
        optionBox.setText(new StringResource(context, STRINGS[3]).toString());
        debugBox.setText(new StringResource(context, STRINGS[6]).toString());
    }

    private void layoutComponents() {
        // Label and field pairs are added in row order, so the order of the add calls is the
        // visual order; optionBox takes a row only when showOptionBox is set.
        setLayout(new MigLayout("", STRINGS[11], STRINGS[14]));
        add(hostLabel);
        add(hostCombo, STRINGS[12]);
        add(portLabel);
        add(portSpinner, STRINGS[10]);
        add(passwordLabel);
        add(passwordField, STRINGS[12]);
        add(confirmLabel);
        add(confirmField, STRINGS[12]);
        if (showOptionBox) {
            add(optionBox, STRINGS[13]);
        }
        add(timeoutLabel);
        add(timeoutSpinner, STRINGS[10]);
        add(debugBox, STRINGS[15]);
    }

    /**
     * The TreeSet keeps the addresses sorted and drops duplicates that several interfaces share.
     * It starts with one fixed entry, then gets every address of each interface; when
     * FeatureFlags.singlePass is set, the loop stops after the first interface. If anything thrown
     * while reading the cache escapes, the combo falls back to a single fixed entry.
     */
    public String[] getHostAddresses() {
        boolean b = FeatureFlags.singlePass;
        try {
            ConfigurationCache cache = ConfigurationCache.getInstance(context);
            NetworkInterfaceInfo[] infos = cache.getNetworkInterfaces();
            Set addresses = new TreeSet();
            addresses.add(STRINGS[17]);
            for (int i = 0; i < infos.length; i++) {
                NetworkInterfaceInfo info = infos[i];
                addresses.addAll(Arrays.asList(info.getAddresses()));
                if (b) {
                    break;
                }
            }
            return (String[])addresses.toArray(new String[addresses.size()]);
        } catch (Throwable t) {
            return new String[] { STRINGS[16] };
        }
    }

	/**
	 * Only a one-character input is changed, by XOR with the same character used at key position
	 * 4; longer inputs pass through unchanged.
	 */
	private static char[] toKeyedChars(String chars) {
		char[] c = chars.toCharArray();
		if (c.length == 1)
			c[0] = (char) (c[0] ^ '[');
		return c;
	}

	// XORs each character with a five-character repeating key
	private static String decodeString(char[] c) {
		// The array is changed in place, and index i uses key position i % 5, so index 7 uses case
		// 2.
		for (int i = 0, j = c.length; i < j; i++) {
			switch (i % 5) {
			case 0:
				c[i] = (char) (c[i] ^ 'j');
				break;
			case 1:
				c[i] = (char) (c[i] ^ '\u0011');
				break;
			case 2:
				c[i] = (char) (c[i] ^ 'b');
				break;
			case 3:
				c[i] = (char) (c[i] ^ ' ');
				break;
			default:
				c[i] = (char) (c[i] ^ '[');
				break;
			}
		}
		// Interning makes equal decoded strings share one instance.
		return new String(c).intern();
	}

}
