/*
 * Swing panel for the security service settings: an optional authentication timeout in seconds, an
 * optional limit on attempts with a lockout time in minutes, and a rules component. Each optional
 * group has a checkbox that an EnablingController ties to its spinners. An unchecked group is
 * written as null into the configuration, and a null value on load leaves the box unchecked with a
 * default spinner value. The constructor wires the controllers, builds the rules component from
 * the given configuration's rules, sets the labels, lays the panel out and then loads the values.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.ConfigFlags;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class SecurityPanel extends ContextPanel {

    /**
     * Converts the lockout spinner between minutes and milliseconds.
     */
    private static final long MINUTE_MILLIS = 60000;

    /**
     * Converts the authentication timeout spinner between seconds and milliseconds.
     */
    private static final long SECOND_MILLIS = 1000;

    private final JCheckBox authEnabledBox = new JCheckBox();
    private final IntegerSpinner authTimeoutSpinner =
        new IntegerSpinner(1L, 10L, 1L, 1L);
    private final JLabel authTimeoutLabel = new JLabel();

    /**
     * This one checkbox governs both attemptsSpinner and lockoutSpinner.
     */
    private final JCheckBox attemptsEnabledBox;
    private final IntegerSpinner attemptsSpinner;
    private final JLabel attemptsLabel;
    private final IntegerSpinner lockoutSpinner;
    private final JLabel lockoutLabel;
    private final ConfigFlags rulesPanel ;

    // encoded string table, decoded when the class is loaded
    private static final String[] STRINGS = {decodeString(toKeyedChars("")), decodeString(toKeyedChars("")), decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")), decodeString(toKeyedChars(""))};

    SecurityPanel(EventContext context, SecurityServiceConfiguration configuration) {
        super(context);
        new EnablingController(authEnabledBox, authTimeoutSpinner);
        attemptsEnabledBox = new JCheckBox();
        attemptsSpinner = new IntegerSpinner(1L, 10L, 1L, 3L);
        attemptsLabel = new JLabel();
        lockoutSpinner = new IntegerSpinner(1L, 10L, 1L, 1L);
        lockoutLabel = new JLabel();
        // A single controller ties both the attempts spinner and the lockout spinner to one
        // checkbox, so the two are switched together.
        new EnablingController(
            attemptsEnabledBox,
            attemptsSpinner,
            lockoutSpinner
        );
        // The configuration is dereferenced here, so the constructor needs a non-null one.
        rulesPanel = new ConfigFlags(this.context, configuration.getRules());
        setLabelTexts();
        setupLayout();
        loadConfiguration(configuration);
    }

    /**
     * Unchecked groups become null. For example, 5 seconds becomes 5000 ms, and a lockout of 2
     * minutes becomes 120000 ms; the attempts checkbox decides both the attempts and the lockout
     * entries, and the last argument is always null.
     */
    public SecurityServiceConfiguration getConfiguration() {
        return new SecurityServiceConfiguration(
            rulesPanel.getRules(),
            authEnabledBox.isSelected()
                ? new Long(authTimeoutSpinner.getLongValue() * SECOND_MILLIS)
                : null,
            attemptsEnabledBox.isSelected()
                ? new Integer(attemptsSpinner.getIntValue())
                : null,
            attemptsEnabledBox.isSelected()
                ? new Long(lockoutSpinner.getLongValue() * MINUTE_MILLIS)
                : null,
            null
        );
    }

    @Override
    public String toString() {
        return new StringResource(context, STRINGS[3]).toString();
    }

    /**
     * Stored milliseconds are divided with truncation, so an authentication timeout of 1500 ms
     * shows as 1 second. Null values fall back to 1 second, 3 attempts and 1 minute. The lockout
     * spinner is filled from its own value even when the attempt limit is null, but only the
     * attempt limit decides the checkbox.
     */
    private void loadConfiguration(SecurityServiceConfiguration configuration) {
        authEnabledBox.setSelected(
            configuration.getAuthenticationTimeout() != null
        );
        authTimeoutSpinner.setLongValue(
            configuration.getAuthenticationTimeout() != null
                ? configuration.getAuthenticationTimeout().longValue()
                / SECOND_MILLIS
                : 1
        );
        attemptsEnabledBox.setSelected(
            configuration.getMaxAuthenticationAttempts() != null
        );
        attemptsSpinner.setIntValue(
            configuration.getMaxAuthenticationAttempts() != null
                ? configuration.getMaxAuthenticationAttempts().intValue()
                : 3
        );
        lockoutSpinner.setLongValue(
            configuration.getMaxAuthenticationTimeout() != null
                ? configuration.getMaxAuthenticationTimeout().longValue()
                / MINUTE_MILLIS
                : 1
        );
    }

    private void setLabelTexts() {
        authEnabledBox.setText(new StringResource(context, STRINGS[6]).toString());
        authTimeoutLabel.setText(
            new StringResource(context, STRINGS[5]).toString()
        );
        attemptsEnabledBox.setText(
            new StringResource(context, STRINGS[7]).toString()
        );
        attemptsLabel.setText(new StringResource(context, STRINGS[8]).toString());
        lockoutLabel.setText(new StringResource(context, STRINGS[4]).toString());
    }

    private void setupLayout() {
        setLayout(new BorderLayout());
        // The timeout rows and the rules component go into two regions of the BorderLayout, named
        // by entries of the string table.
        add(createTimeoutPanel(), STRINGS[10]);
        add(rulesPanel, STRINGS[9]);
    }

    /**
     * Each checkbox sits in a row beside a sub-panel that groups the spinners it controls with
     * their labels.
     */
    private Component createTimeoutPanel() {
        JPanel panel = new JPanel(new MigLayout("", STRINGS[2], STRINGS[1]));
        panel.add(authEnabledBox);
        panel.add(
            UITools.createPanel(
                new JComponent[] { authTimeoutSpinner, authTimeoutLabel }
            ),
            STRINGS[0]
        );
        panel.add(attemptsEnabledBox);
        panel.add(
            UITools.createPanel(
                new JComponent[] {
                    attemptsSpinner, attemptsLabel,
                    lockoutSpinner, lockoutLabel
                }
            ),
            STRINGS[0]
        );
        return panel;
    }

	/**
	 * Only a one-character input is changed, by XOR with the key character used at position 4;
	 * other inputs pass through unchanged.
	 */
	private static char[] toKeyedChars(String chars) {
		char[] c = chars.toCharArray();
		if (c.length == 1)
			c[0] = (char) (c[0] ^ '9');
		return c;
	}

	// XORs each character with a five-character repeating key
	private static String decodeString(char[] c) {
		// The array is changed in place; index i uses key position i % 5, so index 6 uses case 1.
		for (int i = 0, j = c.length; i < j; i++) {
			switch (i % 5) {
			case 0:
				c[i] = (char) (c[i] ^ '\u0016');
				break;
			case 1:
				c[i] = (char) (c[i] ^ '\u0010');
				break;
			case 2:
				c[i] = (char) (c[i] ^ 'D');
				break;
			case 3:
				c[i] = (char) (c[i] ^ '@');
				break;
			default:
				c[i] = (char) (c[i] ^ '9');
				break;
			}
		}
		// Interning makes equal decoded strings share one instance.
		return new String(c).intern();
	}
}
