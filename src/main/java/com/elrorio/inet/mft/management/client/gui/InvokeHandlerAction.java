/*
 * Lets a ContextAction start TriggerListPanel.saveTriggers. The action's name and description come
 * from a static two-entry label table.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

/**
 * Action that asks the owning TriggerListPanel to save its triggers.
 */
class InvokeHandlerAction extends ContextAction {

    /**
     * Required. The constructor passes it to Assert.notNull before storing it.
     */
    private final TriggerListPanel handler;
    private static final String[] labels = new String[] {
        decodeString(stringToChars("")),
        decodeString(stringToChars(""))
    };


    public InvokeHandlerAction(EventContext context, TriggerListPanel handler) {
        // The label table is static, so it is filled before any constructor runs and can go
        // straight to super, which must be the first call.
        super(context, labels[0], labels[1]);
        Assert.notNull(handler);
        this.handler = handler;
    }    
    
    public void actionPerformed(ActionEvent e) {
        handler.saveTriggers();
    }
    
    /**
     * Only a one-character input is XORed here, with 0x18. decodeString then also XORs index 0
     * with 0x75.
     */
    private static char[] stringToChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x18;
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5: 0x75, 0x2e, 5, 0x55
     * and 0x18. For example, index 3 is XORed with 0x55. The result is interned.
     */
    private static String decodeString(char chars[])
    {
        for(int i = 0; i < chars.length; i++)
            switch(i % 5)
            {
            case 0: // '\0'
                chars[i] ^= 0x75;
                break;

            case 1: // '\001'
                chars[i] ^= 0x2e;
                break;

            case 2: // '\002'
                chars[i] ^= 5;
                break;

            case 3: // '\003'
                chars[i] ^= 0x55;
                break;

            default:
                chars[i] ^= 0x18;
                break;
            }

        return (new String(chars)).intern();
    }
}
