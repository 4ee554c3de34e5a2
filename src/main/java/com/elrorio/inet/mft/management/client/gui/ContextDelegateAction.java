package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

/**
 * Custom action implementation 
 * for the {@link com.elrorio.inet.mft.management.client.gui.AuthenticationServicePanel} class.
 */
class ContextDelegateAction extends ContextAction {

    private final AuthenticationServicePanel owner;

    private static final String[] labels =
        {decodeString(stringToChars("")), decodeString(stringToChars(""))};

    /**
     * Constructs action with given event context & owner panel.
     *
     * @param context associated event context.
     * @param owner   owner {@link com.elrorio.inet.mft.management.client.gui.AuthenticationServicePanel} instance.
     */
    public ContextDelegateAction(EventContext context, AuthenticationServicePanel owner) {
        super(context, labels[0], labels[1]);

        Assert.notNull(owner);

        this.owner = owner;
    }

    /**
     * Resets descriptor object in owner panel.
     * 
     * @param event associated action event.
     */
    public void actionPerformed(ActionEvent event) {
        owner.resetDescriptor();
    }

    /**
     * Converts given String to chars; a single char is XORed with a fixed key.
     *
     * @param str the string to convert.
     * @return array of chars.
     */
    private static char[] stringToChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x5f;
        }

        return chars;
    }

    /**
     * XOR-decodes given char array with a rotating five-value key into an interned String.
     *
     * @param chars array of XORed chars.
     * @return decoded string.
     */
    private static String decodeString(char[] chars) {
        int len = chars.length;
        for (int i = 0; len > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
