/*
 * Action bound to Ctrl+O that runs a ManagementStartTask to completion and then triggers a
 * ConnectAllAction for the same client session. Any Throwable from either step is fired as an
 * ErrorEvent on the context and does not propagate out of actionPerformed.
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

final class InitializeAction extends ContextAction {

    private static final String name = decode(prepare(""));
    private static final String description = decode(prepare(""));

    private final ClientSession client;

    public InitializeAction(EventContext context, ClientSession client) {
        super(context, name, description);
        // Once the action is placed in a menu, Ctrl+O invokes it.
        setAccelerator(KeyEvent.VK_O, InputEvent.CTRL_MASK);
        Assert.notNull(client);
        this.client = client;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // runAndWait must return normally before the connect step runs; if it throws,
            // ConnectAllAction is never created.
            new ManagementStartTask(context).runAndWait();
            // Called directly with a null event, so ConnectAllAction.actionPerformed must not
            // depend on its ActionEvent.
            new ConnectAllAction(context, client).actionPerformed(null);
        } catch (Throwable throwable) {
            new ErrorEvent(context, throwable, true).fire();
        }
    }

    private static char[] prepare(String s) {
        char[] cs = s.toCharArray();
        // Only a one-character string gets this extra XOR before decode runs.
        if (cs.length == 1) {
            cs[0] ^= 0x7c;
        }
        return cs;
    }

    // Unmasks a scrambled string constant.
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            // The key cycles through five values, selected by position mod 5.
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 124;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
