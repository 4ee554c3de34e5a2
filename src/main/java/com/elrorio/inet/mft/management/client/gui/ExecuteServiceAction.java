/*
 * Action that hands each click to an ExpressionEditorPanel by calling updateSelected. The panel is
 * fixed at construction and must not be null. The action's name and description come from two
 * decoded resource keys.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class ExecuteServiceAction extends ContextAction {
    private static final String nameKey = decodeString(stringToChars(""));
    private static final String descriptionKey = decodeString(stringToChars(""));
    private ExpressionEditorPanel service;

    public ExecuteServiceAction(EventContext context, ExpressionEditorPanel service) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(service);
        this.service = service;
    }

    /**
     * The event itself is ignored; all the work happens in the panel.
     */
    public void actionPerformed(ActionEvent event) {
        service.updateSelected();
    }

    private static char[] stringToChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // A one-character string is XORed here with 73 and then with 40 at position 0 in
            // decodeString.
            chars[0] ^= 73;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value key
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] current = result;
            int index = i;
            char ch = current[index];
            int mask;
            // Position 6 gives 6 % 5 = 1, so that character is XORed with 11.
            switch (i % 5) {
                case 0:
                    mask = 40;
                    break;
                case 1:
                    mask = 11;
                    break;
                case 2:
                    mask = 33;
                    break;
                case 3:
                    mask = 104;
                    break;
                default:
                    mask = 73;
            }
            current[index] = (char) (ch ^ mask);
        }
        return new String(result).intern();
    }
}
