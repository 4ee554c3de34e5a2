/*
 * Collects a username and password in a StandardPanel with a help header. It checks that the
 * username is not empty before the caller accepts the input. The constructor sets all texts and
 * then builds the layout. isCorrect reports a failed check with a notification and moves focus to
 * the offending field, and returns true otherwise.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class CredentialsPanel2 extends ContextPanel2 {

	public CredentialsPanel2(EventContext context) {
		super(context, new StandardPanel());
		initTexts();
		buildLayout();
	}

	public String getUsername() {
		return userField.getText();
	}

	public String getPassword() {
		// JPasswordField hands out a char array, and a new String is built from it on every call.
		return new String(passwordField.getPassword());
	}

	/**
	 * Only the username is verified, so an empty password passes. The VerificationException names
	 * the failing component, which receives focus so the user can correct it at once.
	 */
	public boolean isCorrect() {
		try {
			ComponentVerifier.notEmpty(userField, new StringResource(context, userRequiredMessage).toString());
		} catch (VerificationException error) {
			new Notification(context, errorTitle, error.getMessage()).show();
			error.getComponent().requestFocus();
			return false;
		}
		return true;
	}

	private void initTexts() {
		userLabel.setText(new StringResource(context, userLabelKey).toString());
		passwordLabel.setText(new StringResource(context, passwordLabelKey).toString());
		header.addContentLabel(new StringResource(context, helpTitle).toString(), new StringResource(context,
			helpText).toString());
	}

	private void buildLayout() {
		// The body is the StandardPanel handed to the superclass in the constructor. Both fields
		// are added before finish is called.
		StandardPanel panel = (StandardPanel) body;
		panel.addTextField(userLabel, userField);
		panel.addTextField(passwordLabel, passwordField);
		panel.finish();
	}

	private static final String errorTitle = decodeString(xorChars(""));
	private static final String helpTitle;
	private static final String helpText;
	private static final String userLabelKey;
	private static final String passwordLabelKey;
	private static final String userRequiredMessage;
	/**
	 * Width in columns shared by the username and password fields.
	 */
	private static final int columns = 20;
	private final JLabel userLabel = new MarkedLabel();
	private final JTextField userField = new JTextField(columns);
	private final JLabel passwordLabel = new JLabel();
	private final JPasswordField passwordField = new JPasswordField(columns);

	/**
	 * A single-character input is XORed with '-', then decodeString applies a key chosen by index
	 * modulo 5 and interns the result, giving errorTitle and the keys set in the static block.
	 */
	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= '-';
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			chars[i] ^= (i % 5 == 0 ? '+' : i % 5 == 1 ? 'h' : i % 5 == 2 ? '_' : i % 5 == 3 ? '?' : '-');
		}
		return new String(chars).intern();
	}

	static {
		// These five final keys are assigned once here, through the same two-step helper used for
		// errorTitle.
		passwordLabelKey = decodeString(xorChars(""));
		userRequiredMessage = decodeString(xorChars(""));
		userLabelKey = decodeString(xorChars(""));
		helpText = decodeString(xorChars(""));
		helpTitle = decodeString(xorChars(""));
	}
}
