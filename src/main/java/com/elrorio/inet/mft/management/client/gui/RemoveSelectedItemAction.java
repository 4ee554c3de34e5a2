package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

/**
 * Custom action implementation 
 * for the {@link com.elrorio.inet.mft.management.client.gui.AppSettings} class.
 */
final class RemoveSelectedItemAction extends ContextAction {

    private static final String actionName = decodeString(stringToChars(""));
    private static final String actionDescription = decodeString(stringToChars(""));
    private static final String confirmTitle = decodeString(stringToChars(""));
    private static final String confirmMessage = decodeString(stringToChars(""));
    
    private final AppSettings list;


    public RemoveSelectedItemAction(EventContext context, AppSettings list) {
        super(context, actionName, actionDescription);

        Assert.notNull(list);
        
        this.list = list;
    }

    public void actionPerformed(ActionEvent event) {
        Labeled item = list.getSelectedEntry();
        if (item == null) return;
        
        if (confirmRemoval(item.getLabel())) {
            list.removeNode(item);
        }
    }

    private boolean confirmRemoval(String id) {
        Confirmation confirmation = new Confirmation(context, confirmTitle, confirmMessage);
        return confirmation.show(id);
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
            chars[0] ^= 0x4c;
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
        for (int count = 0; len > count; count += 1) {
            int key;
            switch (count % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[count] = (char) (chars[count] ^ key);
        }

        return new String(chars).intern();
    }
}
