/*
 * Holds the array of account templates a service is configured with, acting as both the provider
 * and the setter of that array. The no-argument constructor seeds it with one newly built default
 * template that is enabled, allows e-mail file transfer and password changes, and has a single
 * local file descriptor whose name and path come from the message table. The same factory also
 * fills the public DEFAULT_TEMPLATE constant. toString returns a fixed label from the message
 * table.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.AccountTemplatesSettable;
import com.elrorio.inet.mft.AccountTemplatesProvider;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;

public class AccountTemplateServiceDescriptor implements ServiceDescriptor, AccountTemplatesProvider, AccountTemplatesSettable {

	/**
	 * This table must be declared before DEFAULT_TEMPLATE: static initializers run in text order,
	 * and createDefaultTemplate reads entries 0 and 1.
	 */
	private static final String[] messages = new String[] {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
	};

    public static final AccountTemplate DEFAULT_TEMPLATE = createDefaultTemplate();

    private AccountTemplate[] templates;

    private static AccountTemplate createDefaultTemplate() {
        String path = messages[1];
        AccountTemplate result = new AccountTemplate(messages[0], new VirtualFileDescriptor[] {
            new VirtualLocalFileDescriptor("", new AccessPermissions(), path, true)
        });
        result.setEnabled(true);
        result.setEmailFileTransferAllowed(true);
        result.setPasswordChangingAllowed(true);
        return result;
    }

	public AccountTemplateServiceDescriptor(AccountTemplate[] templates) {
		setTemplates(templates);
	}

    public AccountTemplateServiceDescriptor() {
    	// Each call builds a new template rather than reusing DEFAULT_TEMPLATE, so changing this
    	// instance's template leaves the shared constant untouched.
    	this(new AccountTemplate[] {createDefaultTemplate()});
    }

    public AccountTemplate[] getTemplates() {
        return templates;
    }

    public void setTemplates(AccountTemplate[] templates) {
    	// The array is stored as given, with no null check, so getTemplates returns null if null
    	// was set.
    	this.templates = templates;
    }

    public String toString() {
    	return messages[2];
    }

    private static String xorDecode(char[] chars) {
        // Each character is XORed with one of five key characters chosen by its index modulo 5;
        // index 7, for example, gives 7 % 5 = 2 and uses the case-2 key.
        for (int i =0, j = chars.length; i<j;i++) {
            switch (i%5) {
                case 0 : chars[i] ^= '3'; break;
                case 1 : chars[i] ^= '*'; break;
                case 2 : chars[i] ^= '\u001A'; break;
                case 3 : chars[i] ^= 'p'; break;
                default: chars[i] ^= '\u0014';
            }
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) chars[0] ^= '\u0014';
        return chars;
    }
}
