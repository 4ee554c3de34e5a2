/*
 * Fires a reset of the expression held by the given ExpressionEditorPanel; the action's name and
 * description are decoded from literals at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class DisconnectAction extends ContextAction {

    private static final String actionName = decodeString(stringToChars(""));
    private static final String actionDescription = decodeString(stringToChars(""));
    /**
     * Never null once constructed, because the constructor asserts it before storing it.
     */
    private ExpressionEditorPanel task;

    public DisconnectAction(EventContext context, ExpressionEditorPanel task) {
        super(context, actionName, actionDescription);
        Assert.notNull(task);
        this.task = task;
    }

    public void actionPerformed(ActionEvent e) {
        task.resetExpression();
    }


    /**
     * Only an input of exactly one char gets an extra XOR with 68 before it is decoded.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 68);
        }
        return chars;
    }

    /**
     * XORs each char in place with keys that repeat every five indexes: 119, 121, 107, 115, 68.
     * The result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, count = chars.length; i < count; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 119 : i % 5 == 1 ? 121 : i % 5 == 2 ? 107 : i % 5 == 3 ? 115 : 68));
        }
        return new String(chars).intern();
    }
}
