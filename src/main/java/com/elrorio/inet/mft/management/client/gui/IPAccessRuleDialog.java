/*
 * A dialog for creating or editing an IP access rule, whose form is an IpAccessRulePanel. The
 * one-argument constructor builds the form under the newTitle resource. The two-argument
 * constructor runs that first, then switches to editTitle and loads the given rule into the panel.
 * getRule reads the rule back from the panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

final class IPAccessRuleDialog extends StandardDialog
{
    //~ Static fields/initializers

    private static final String newTitle;
    private static final String editTitle;

    static
    {
        newTitle = decodeString(stringToChars(""));
        editTitle = decodeString(stringToChars(""));        
    }
    
    //~ Instance fields

    private final IpAccessRulePanel content;

    //~ Constructors

    public IPAccessRuleDialog(EventContext context)
    {
        // The dialog has no owner. The panel handed to the superclass is fetched back through
        // getContent and cast, so content is the same panel instance.
        super(null, new StringResource(context, newTitle).toString(), new IpAccessRulePanel(context), context);
        content = (IpAccessRulePanel)getContent();
    }

    public IPAccessRuleDialog(EventContext context, IPAccessRule rule)
    {
        // this(context) must run first so that content is set before setRule is called on it.
        this(context);
        setTitle(new StringResource(context, editTitle).toString());
        content.setRule(rule);
    }

    //~ Methods

    public IPAccessRule getRule()
    {
        return content.getRule();
    }

	private static char[] stringToChars(String s)
	{
		char[] keyChars = s.toCharArray();
		if(keyChars.length == 1)
		{
			// Only a one-character array has its char XORed with 0x40.
			keyChars[0] ^= 0x40;
		}
		return keyChars;
	}

	private static String decodeString(char[] chars)
	{
		char[] result = chars;
		for(int i = 0, n = result.length; i < n; i++)
		{
			// The XOR value cycles through five entries by index mod 5; for example, index 4
			// selects 64.
			result[i] ^= (i % 5 <= 1 ? i % 5 <= 0 ? 127 : 9 : i % 5 <= 2 ? 127 : i % 5 <= 3 ? 88 : 64);
		}

		return new String(result).intern();
	}
}
