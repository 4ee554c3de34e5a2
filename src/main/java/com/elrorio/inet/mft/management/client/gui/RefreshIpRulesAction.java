/*
 * ContextAction that reloads the IP access rules shown by an IPAccessRulesPanel. It fetches them
 * with an AccessRuleTask keyed by the panel's getName value and hands the result to the panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class RefreshIpRulesAction extends ContextAction {
    private final IPAccessRulesPanel panel;
    private static final String nameKey = decodeString(stringToChars(""));
    private static final String descriptionKey = decodeString(stringToChars(""));

    public RefreshIpRulesAction(EventContext context, IPAccessRulesPanel panel) {
        // The name and description resource keys go to ContextAction; the panel is checked only
        // afterward.
        super(context, nameKey, descriptionKey);
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            IPAccessRule[] accessRules = new AccessRuleTask(context, panel.getName()).execute9().getAccessRules();
            // Reached only after the fetch succeeds, so on failure the panel keeps its previous
            // rules.
            panel.setRules(accessRules);
        } catch (Throwable err) {
            // Every Throwable, Errors included, is reported as an ErrorEvent instead of escaping
            // actionPerformed.
            new ErrorEvent(context, err, true).fire();
        }
    }

    private static char[] stringToChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 2;
        return cs;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] cs) {
        int i = 0;
        for (int size = cs.length; i < size; ++i)
            cs[i] ^= switch (i % 5) {
                case 0 -> 16;
                case 1 -> 19;
                case 2 -> 9;
                case 3 -> 105;
                default -> 2;
            };
        return new String(cs).intern();
    }
}
