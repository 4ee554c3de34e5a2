/*
 * Form for one IP access rule: a required address field, a reason field, and allow and deny radio
 * buttons in one ButtonGroup, with allow selected at the start. getRule reads the fields into a
 * new IPAccessRule, and setRule copies a rule's values back into them. isCorrect checks that the
 * address is present and should be called before getRule. All labels come from StringResource keys
 * decoded at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

final class IpAccessRulePanel2
	extends ContextPanel2 {

	public IpAccessRulePanel2(EventContext context) {
		super(context, new GridBagPanel());
		boolean toggle = PanelFlags.toggle;
		GridBagPanel body = (GridBagPanel) this.body;
		addressField = new JTextField(15);
		// MarkedLabel flags the address as the field that isCorrect requires.
		body.addLine(new MarkedLabel((new StringResource(this.context, i18n2)).toString()), addressField);
		reasonField = new JTextField(15);
		body.addLine(new JLabel((new StringResource(this.context, i18n4)).toString()), reasonField);
		ButtonGroup buttonGroup = new ButtonGroup();
		allowButton = new JRadioButton((new StringResource(this.context, i18n3)).toString());
		body.addLine(allowButton);
		buttonGroup.add(allowButton);
		// Allow is preselected, so a new rule has a defined choice before the user acts.
		allowButton.setSelected(true);
		denyButton = new JRadioButton((new StringResource(this.context, i18n5)).toString());
		body.addLine(denyButton);
		buttonGroup.add(denyButton);
		// The header shows this panel's toString title and getName text.
		header.addContentLabel(toString(), getName());
		if (toggle)
			AbstractEvent.toggled = !AbstractEvent.toggled;
	}

	public String getName() {
		return (new StringResource(context, i18n1)).toString();
	}

	public IPAccessRule getRule() {
		String address = addressField.getText();
		String reason = reasonField.getText();
		// Only the allow button is read, because the ButtonGroup makes a deny selection mean allow
		// is off.
		boolean allowed = allowButton.isSelected();
		return new IPAccessRule(address, reason, allowed);
	}

	public void setRule(IPAccessRule rule) {
		addressField.setText(rule.getAddressMask());
		reasonField.setText(rule.getReason());
		allowButton.setSelected(rule.isAllowed());
		// Both buttons are set, so the group reflects rule.isAllowed whether it is true or false.
		denyButton.setSelected(!rule.isAllowed());
	}

	public boolean isCorrect() {
		try {
			// notEmpty throws VerificationException when the address field is empty; the catch
			// shows the message in a Notification, moves focus to the failing component and
			// returns false.
			ComponentVerifier.notEmpty(addressField, i18n6);
			return true;
		} catch (VerificationException ex) {
			(new Notification(context, i18n7, ex.getMessage())).show();
			ex.getComponent().requestFocus();
			return false;
		}
	}

	@Override
	public String toString() {
		return (new StringResource(context, i18n))
				.toString();
	}

	private static final String i18n = decodeString(xorChars(""));

	private static final String i18n1 = decodeString(xorChars(""));

	private static final String i18n2 = decodeString(xorChars(""));

	private static final String i18n3 = decodeString(xorChars(""));

	private static final String i18n4 = decodeString(xorChars(""));

	private static final String i18n5 = decodeString(xorChars(""));

	private static final String i18n6 = decodeString(xorChars(""));

	private static final String i18n7 = decodeString(xorChars(""));

	private static final int i18n8 = 15;

	private final JTextField addressField;

	private final JTextField reasonField;

	private final JRadioButton allowButton;

	private final JRadioButton denyButton;

	private static char[] xorChars(String s) {
		char[] ac = s.toCharArray();

		if (ac.length == 1) {
			ac[0] ^= 0x24;
		}

		return ac;
	}

	/**
	 * Each char is XORed in place with one of five values chosen by its position modulo 5, and the
	 * result is interned.
	 */
	private static String decodeString(char[] ac) {
		int i = 0;
		for (int j = ac.length; j > i; i++) {
			ac[i] ^= (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 36 : 22 : 17 : 45 : 18);
		}
		return (new String(ac)).intern();
	}
}
