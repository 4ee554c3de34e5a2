/*
 * An action that, on every invocation, calls revertState on the LogServicesPanel it was built
 * with. Its name and description come from a two-entry label array.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class DelegateAction extends ContextAction {

    private final LogServicesPanel target;
    private final static String[] labels = new String[]{decodeString(stringToChars((""))), decodeString(stringToChars(("")))};

    /**
     * Assert.notNull rejects a null target panel, so actionPerformed always has one to call.
     */
    public DelegateAction(EventContext context, LogServicesPanel target) {
        super(context, labels[0], labels[1]);
        Assert.notNull(target);
        this.target = target;
    }

    public void actionPerformed(ActionEvent event) {
        target.revertState();
    }

    /**
     * A single-character input is XORed with 0x18, after which decodeString XORs every character
     * with a key selected by index modulo 5 and interns the label.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x18;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= (i % 5 == 0 ? '\n' : i % 5 == 1 ? 'h' : i % 5 == 2 ? '\r' : i % 5 == 3 ? '.' : 0x18);
        }
        return new String(chars).intern();
    }


}
