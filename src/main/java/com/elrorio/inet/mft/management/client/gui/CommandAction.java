/*
 * An action that, when fired, asks its IPAccessRulesPanel to save its rules. Its name and
 * description come from a static labels table that is built once, when the class loads, and so is
 * ready before any constructor runs.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class CommandAction extends ContextAction
{
    private final IPAccessRulesPanel target;
    private final static String[] labels;

    public CommandAction( EventContext context, IPAccessRulesPanel target)
    {
        // labels[0] and labels[1] are passed as the name and description. The superclass call has
        // to come first, so the null check on target follows it.
        super( context, labels[ 0], labels[ 1]);
        Assert.notNull( target);

        this.target = target;
    }

    public void actionPerformed( ActionEvent event )
    {
        target.saveRules();
    }

    static
    {
        labels = new String[] {
                decodeString( stringToChars( "" ) ),
                decodeString( stringToChars( "" ) )};
    }
    /**
     * Only a one-character input is changed here: it gets an extra XOR with the same key that
     * decodeString uses in its default case. Longer inputs pass through untouched.
     */
    private static char[] stringToChars(final String inStr) {
        final char[] cc = inStr.toCharArray();
        if (cc.length == 1) cc[0] ^= 0x2d;
        return cc;
    }

    /**
     * Works in place on the given array. Each char is XORed with one of five keys chosen by its
     * index modulo 5, so index 7 takes case 2. The result is interned, so equal labels share one
     * instance.
     */
    private static String decodeString(final char[] cc) {
        final char[] ec = cc;
        for (int tl = ec.length, c = 0; tl > c; c++) {
            switch (c % 5) {
                case 0 : ec[c] ^= 0x4b; break;
                case 1 : ec[c] ^= 0x1; break;
                case 2 : ec[c] ^= 0x3b; break;
                case 3 : ec[c] ^= 0x32; break;
                default : ec[c] ^= 0x2d;
            }
        }
        return new String(ec).intern();
    }
}
