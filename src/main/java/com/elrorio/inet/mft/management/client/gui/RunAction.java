/*
 * A context action that, when activated, asks its ExportController to load the service descriptor.
 * The two strings handed to ContextAction are computed once when the class loads and are shared by
 * all instances.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class RunAction extends ContextAction {

    private final ExportController target;
    private final static String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public RunAction(EventContext context, ExportController target) {
        // The second array entry goes in as the second argument and the first entry as the third,
        // so swapping them would change how the action is labelled.
        super(context, strings[1], strings[0]);
        Assert.notNull(target);
        this.target = target;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        target.loadServiceDescriptor();
    }

    // First step of decoding an obfuscated string constant
    private static char[] decodeChars(String s) {
        // The input's characters are returned, and only a one-character array is changed, in
        // place.
        char[] arr = s.toCharArray();
        if ( arr.length == 1 ){
            arr[0] = (char) (arr[0] ^ 80);
        }
        return arr;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] arr) {
        // The array produced by decodeChars is rewritten in place, with the key slot chosen by i %
        // 5. intern returns the shared instance for equal text.
        for (int i = 0, arrLength = arr.length;i < arrLength;i++){
            int r;
            switch (i % 5) {
                case 0: {
                    r = 97;
                    break;
                }
                case 1: {
                    r = 99;
                    break;
                }
                case 2: {
                    r = 87;
                    break;
                }
                case 3: {
                    r = 99;
                    break;
                }
                default: {
                    r = 80;
                    break;
                }
            }
            arr[i] = (char) (arr[i] ^ r);
        }
        return new String(arr).intern();
    }
}
