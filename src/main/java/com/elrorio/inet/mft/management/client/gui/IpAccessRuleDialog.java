/*
 * Standard dialog wrapping an IpAccessRulePanel2 for entering one IP access rule. The one-argument
 * constructor builds an empty form under the first title key. The two-argument constructor reuses
 * it, swaps in the second title and loads an existing rule. getRule reads back whatever the panel
 * currently holds.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

final class IpAccessRuleDialog extends StandardDialog {
    private static final String titleKey = decodeString(toXorChars(""));
    private static final String editTitleKey = decodeString(toXorChars(""));
    /**
     * Field initializers run after the superclass constructor returns, so getContent already
     * yields the panel passed to super.
     */
    private final IpAccessRulePanel2 content = (IpAccessRulePanel2) getContent();

    public IpAccessRuleDialog(EventContext context) {
        super(null, new StringResource(context, titleKey).toString(), new IpAccessRulePanel2(context), context);
    }

    public IpAccessRuleDialog(EventContext context, IPAccessRule rule) {
        // Delegating first guarantees content is assigned before setRule uses it.
        this(context);
        setTitle(new StringResource(context, editTitleKey).toString());
        content.setRule(rule);
    }

    public IPAccessRule getRule() {
        return content.getRule();
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // A one-character string is XORed here with 105 and then with 85 at position 0 in
            // decodeString.
            chars[0] ^= 105;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value key
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] current = result;
            int index = i;
            char ch = current[index];
            int mask;
            // Position 5 gives 5 % 5 = 0, so that character is XORed with 85.
            switch (i % 5) {
                case 0:
                    mask = 85;
                    break;
                case 1:
                    mask = 44;
                    break;
                case 2:
                    mask = 24;
                    break;
                case 3:
                    mask = 16;
                    break;
                default:
                    mask = 105;
            }
            current[index] = (char) (ch ^ mask);
        }
        return new String(result).intern();
    }
}
