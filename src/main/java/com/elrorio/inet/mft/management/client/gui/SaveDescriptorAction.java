/*
 * Action that asks the password service panel to save its descriptor on every action event. Its
 * name and description are the first two entries of a static strings table.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class SaveDescriptorAction extends ContextAction {

    private final PasswordServicePanel panel;

    public SaveDescriptorAction(EventContext context, PasswordServicePanel panel) {
        super(context, strings[0], strings[1]);

        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        panel.saveDescriptor();
    }

    /**
     * Built once at class load. Index 0 is passed to the ContextAction constructor as the action
     * name and index 1 as its description.
     */
    private static final String[] strings = {
            decodeString(stringToChars("")),
            decodeString(stringToChars("")) };

// Scrambler ------------------------------------------------------------------

    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= (char) 93;
        return chars;
    }

    /**
     * XORs each char in place with a key that repeats every five positions and interns the result.
     * stringToChars first applies one extra XOR to single-char input.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, size = chars.length; i < size; i++)
            chars[i] ^= (char) (i % 5 == 0 ? 125 : i % 5 == 1 ? 59 : i % 5 == 2 ? 37 : i % 5 == 3 ? 74 : 93);
        return new String(chars).intern();
    }
}
