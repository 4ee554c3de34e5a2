/*
 * File chooser for picking a logo image. It builds on PreviewFileSelectionDialog and sets the
 * chooser's title, approve button text, mnemonic and an extension filter from resources. All
 * resource keys come from the decoded dialogKeys table built at class load.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.util.Resources;
import com.elrorio.util.gui.filechooser.swing.ExtensionFilter;
import com.elrorio.util.gui.filechooser.swing.PreviewFileSelectionDialog;

import java.awt.Component;

public  class LogoFileSelectionDialog extends PreviewFileSelectionDialog {

    /**
     * dialogKeys is static and filled at class load, so index 0 is ready before this instance
     * field is set.
     */
    private final Resources resources = new Resources(dialogKeys[0]);

    private static final String[] dialogKeys = {
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars(""))
    };

    public LogoFileSelectionDialog(Component component) {
        super(component);
        // Runs after the superclass constructor, so the inherited chooser is already available.
        initI18n();
    }

    protected void initI18n() {
        chooser.setDialogTitle(resources.getString(dialogKeys[3]));
        chooser.setApproveButtonText(resources.getString(dialogKeys[1]));
        chooser.setApproveButtonMnemonic(resources.getChar(dialogKeys[5]));
        // The filter's description and its list of accepted extensions are both read from
        // resources, so changing the allowed image types only requires a resource change.
        chooser.addChoosableFileFilter(new ExtensionFilter(
                resources.getString(dialogKeys[4]),
                resources.getStringArray(dialogKeys[2]))
        );
    }

	// Masks a single-character string before decoding
	private static char[] toChars(String maskedString) {
		char[] chars = maskedString.toCharArray();
		// Only a one-character input is changed; empty or longer input passes through untouched.
		if(chars.length == 1)
		    chars[0] ^= 3;
		return chars;
    }

	// Decodes an XOR-masked string using a five-value key
	private static String decode(char maskedChars[]) {
		char chars[] = maskedChars;
		int i = ((int) (chars.length));
		for(int j = 0; j < i; j++) {
			char c = chars[j];
			int k = 0;
			switch(j % 5) {
			case 0: // '\0'
				k = 3;
				break;

			case 1: // '\001'
				k = 78;
				break;

			case 2: // '\002'
				k = 69;
				break;

			case 3: // '\003'
				k = 78;
				break;

			default:
				k = 3;
				break;
			}
			c ^= k;
			chars[j] = c;
		}
		// The result is interned, so repeated keys share a single instance.
		return (new String(chars)).intern();
	}
}
