/*
 * Writes a configured message to standard output and also stores it as the action's result
 * message. Besides the shared log descriptor, it has a single required memo property.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

public class SystemOutAction extends AbstractAction {

	private static final String DESCRIPTION = decodeString(xorChars(""));
	private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
			new PropertyDescriptor(decodeString(xorChars("")), true, new MemoField()),
			LOG_ACTION_DESCRIPTOR,
	};

	private String message;

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	protected void execute() throws Exception {
		// A null message prints the text null, and resultMessage stays null.
		System.out.println(message);
		resultMessage = message;
	}

	/**
	 * Alters only a one-character input, XORing it with 101; other inputs come back unchanged.
	 */
	private static char[] xorChars(String chars) {
		char[] charArray = chars.toCharArray();
		if (charArray.length == 1) {
			charArray[0] = (char)(charArray[0] ^ 101);
		}
		return charArray;
	}

	private static String decodeString(char[] decodedChars) {
		int length = decodedChars.length;
		for (int i = 0; length > i; ++i) {
			// XOR each character with a key cycling over five values
			int key;
			switch (i % 5) {
				case 0:
					key = 44;
					break;
				case 1:
					key = 7;
					break;
				case 2:
					key = 29;
					break;
				case 3:
					key = 76;
					break;
				default:
					key = 101;
					break;
			}
			// Index 6, for example, uses key 7 because 6 % 5 is 1.
			decodedChars[i] = (char)(decodedChars[i] ^ key);
		}
		return new String(decodedChars).intern();
	}
}
