package com.elrorio.util.gui.windows;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

class InputDialog$OkAction extends AbstractAction {
	InputDialog$OkAction(InputDialog dialog, String text, char mnemonic) {
		super();
		owner = dialog;

		initLabels(text, mnemonic);
		initKeyStroke();
	}

    public void actionPerformed(ActionEvent e) {
		InputDialog.accessConfirmDialog(owner);
    }

	private void initLabels(String name, char mnemonic) {
		putValue(decodedStrings[1], name);
		putValue(decodedStrings[0], new Integer(mnemonic));
	}

	private void initKeyStroke() {
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		InputMap inputMap =
			InputDialog.accessContent(owner).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(keyStroke, decodedStrings[2]);
        InputDialog.accessContent(owner).getActionMap().put(decodedStrings[2], this);
	}

	final InputDialog owner;

	private static final String[] decodedStrings = {
		decodeString(toXoredChars("")),
		decodeString(toXoredChars("")),
		decodeString(toXoredChars(""))
	};

	private static char[] toXoredChars(String str) {
		char[] baseChars = str.toCharArray();
		if (baseChars.length == 1) {
			// single characters get an extra XOR pass
			baseChars[0] ^= 23;
		}
		return baseChars;
	}

	private static String decodeString(char[] encodedStr) {
		for (int i = 0, encodedStrLength = (encodedStr.length); i <
			encodedStrLength; i++) {
			encodedStr[i] ^= ((i % 5) == 0) ? 59 : ((i % 5) == 1) ?
				70 : ((i % 5) == 2) ? 98 : ((i % 5) == 3) ? 38 : 23;
		}

		return (new String(encodedStr).intern());
	}

}
