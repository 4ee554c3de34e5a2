/*
 * Action bound to Ctrl+A that runs a ConnectTask on the event context and then fires a
 * ConnectAllAction for the client session. Any Throwable from either step is reported as an
 * ErrorEvent instead of being thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientSession;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

final class OpenDomainAction extends ContextAction {

    private static final String actionName = decodeString(stringToChars(""));
    private static final String actionDescription = decodeString(stringToChars(""));
    /**
     * The constructor asserts that this field is non-null; it is passed to ConnectAllAction on
     * every trigger.
     */
    private final ClientSession frame;

    public OpenDomainAction(EventContext context, ClientSession frame) {
        super(context, actionName, actionDescription);
        setAccelerator(KeyEvent.VK_A, InputEvent.CTRL_MASK);
        Assert.notNull(frame);
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // ConnectAllAction runs only if execute10 returns normally; if it throws, the
            // connect-all step is skipped and the error is reported.
            new ConnectTask(context).execute10();
            new ConnectAllAction(context, frame).actionPerformed(null);

        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }


    /**
     * Only an input of exactly one char gets an extra XOR with 107 first.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 107);
        }
        return chars;
    }

    /**
     * XORs each char in place with keys that repeat by index mod 5: 49, 88, 68, 68, 107. The
     * result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, count = chars.length; i < count; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 49 : i % 5 == 1 ? 88 : i % 5 == 2 ? 68 : i % 5 == 3 ? 68 : 107));
        }
        return new String(chars).intern();
    }

}
