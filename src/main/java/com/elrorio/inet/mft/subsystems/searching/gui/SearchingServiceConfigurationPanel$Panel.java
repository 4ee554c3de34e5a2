package com.elrorio.inet.mft.subsystems.searching.gui;

import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.JPanel;

class SearchingServiceConfigurationPanel$Panel extends JPanel implements Identifiable, TreeItem {
	private static final String resourceKey = unmaskString(toMaskedChars(""));
	final SearchingServiceConfigurationPanel owner;

	SearchingServiceConfigurationPanel$Panel(SearchingServiceConfigurationPanel owner) {
		super();
		this.owner = owner;
	}

	public String getId() {
		return owner.resources.getString(resourceKey);
	}

	public String getText() {
		return owner.resources.getString(resourceKey);
	}

	public Icon getIcon() {
		return SearchingServiceConfigurationPanel.ICON;
	}

	private static char[] toMaskedChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1)
			chars[0] = (char)(chars[0] ^ '\u000e');
		return chars;
	}

	// XORs each character with a five-value cycling key
	private static String unmaskString(char[] chars) {
		final int charsLength = chars.length;
		for (int i = 0; i < charsLength; ++i)
			chars[i] = (char)(chars[i] ^ ((i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? 14 : 108 : 15 : 105 : 121));
		return new String(chars).intern();
	}
}
