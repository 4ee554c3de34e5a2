/*
 * Binds a context action to a DomainConfigurationPanel, so that triggering the action calls the
 * panel's discardChanges2. The action's name and description come from the resources array, which
 * is decoded once when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class ControllerAction
        extends ContextAction {

    private final DomainConfigurationPanel controller;

    /**
     * Element 1 is passed to the superclass as the action name and element 0 as its description.
     */
    private static final String[] resources = {
    decode(unmask("")), decode(unmask(""))
    };

    public ControllerAction(EventContext context, DomainConfigurationPanel controller) {
        super(context, resources[1], resources[0]);
        Assert.notNull(controller);
        this.controller = controller;
    }

    public void actionPerformed(ActionEvent e) {
        controller.discardChanges2();
    }

    // Prepares an encoded string constant for decoding.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        // A single-character input gets one extra XOR here before decode applies the cyclic key.
        if (chars.length == 1) {
            chars[0] ^= 0x22;
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The switch picks one of five keys by position, so the key sequence repeats every
            // five characters.
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal decoded constants share one String object.
        return new String(chars).intern();
    }
}
