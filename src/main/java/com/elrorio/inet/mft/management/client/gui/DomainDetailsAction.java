/*
 * On each trigger, runs a ServiceStartTask7 for a fixed target string and the provider's current
 * spinner value, waits for it to finish, and writes the returned title back into the provider. Any
 * Throwable is turned into an ErrorEvent fired on the context instead of leaving actionPerformed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class DomainDetailsAction extends ContextAction {

    private static final String name = decodeString(stringToChars(""));
    private static final String description = decodeString(stringToChars(""));
    /**
     * The constructor asserts that both fields are non-null, so actionPerformed can use them
     * without checks.
     */
    private final String target;
    private final SpinnerPanel provider;

    public DomainDetailsAction(EventContext context, String target, SpinnerPanel provider) {
        super(context, name, description);
        Assert.notNull(target);
        this.target = target;
        Assert.notNull(provider);
        this.provider = provider;
    }

    /**
     * The spinner value is read at the moment of the action, so every click uses whatever value is
     * currently shown. setText runs only if startAndWait returns without throwing.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            String title = new ServiceStartTask7(context, target, provider.getSpinnerValue()).startAndWait().getTitle();
            provider.setText(title);
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    /**
     * Only an input of exactly one char gets an extra XOR with 64 first.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 64);
        }
        return chars;
    }

    /**
     * XORs each char in place with keys that repeat by index mod 5: 18, 48, 8, 27, 64. The result
     * is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, count = chars.length; i < count; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 18 : i % 5 == 1 ? 48 : i % 5 == 2 ? 8 : i % 5 == 3 ? 27 : 64));
        }
        return new String(chars).intern();
    }

}
