/*
 * Removes the rule in the selected table row after the user confirms, and does nothing when no row
 * is selected. It copies the model's rule array into a list and removes the entry at the selected
 * index. The shortened array is written back through setRules only if the confirmation returns
 * true. The table's model must be an IpAccessRuleListModel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class RemoveIpRuleAction extends ContextAction {

	public RemoveIpRuleAction(EventContext context, JTable table) {
		super(context, name, description);
		Assert.notNull(table);
		this.table = table;
	}

	public void actionPerformed(ActionEvent evt) {
		// getSelectedRow returns -1 when nothing is selected. Otherwise the index is used directly
		// as the position in the model's rule array.
		int selRow = table.getSelectedRow();
		if (selRow == -1) {
			return;
		}
		IpAccessRuleListModel model = (IpAccessRuleListModel) table.getModel();
		// The rule is removed from a copy, so the model is untouched until the user confirms. If
		// the user declines, the copy is dropped and every rule stays.
		List<IPAccessRule> rules = new ArrayList<IPAccessRule>(Arrays.asList(model.getRules()));
		IPAccessRule removedRule = rules.remove(selRow);
		if (confirmRemoval(removedRule)) {
			model.setRules(rules.toArray(new IPAccessRule[rules.size()]));
		}
	}

	/**
	 * Shows the confirmation with the rule's address mask as its argument, and returns the user's
	 * answer.
	 */
	private boolean confirmRemoval(IPAccessRule rule) {
		Confirmation confirmation = new Confirmation(context, confirmTitle, confirmMessage);
		return confirmation.show(rule.getAddressMask());
	}

	private static final String name = decodeString(stringToChars(""));
	private static final String description = decodeString(stringToChars(""));
	private static final String confirmTitle = decodeString(stringToChars(""));
	private static final String confirmMessage = decodeString(stringToChars(""));
	private JTable table;

	/**
	 * A one-character input is XORed with '\001', then decodeString XORs each character with a key
	 * picked by index modulo 5 and interns the string.
	 */
	private static char[] stringToChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= '\001';
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			chars[i] ^= (i % 5 == 0 ? 'z' : i % 5 == 1 ? 'r' : i % 5 == 2 ? '6' : i % 5 == 3 ? 'T' : '\001');
		}
		return new String(chars).intern();
	}
}
