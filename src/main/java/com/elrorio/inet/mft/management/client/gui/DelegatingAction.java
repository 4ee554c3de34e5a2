/*
 * A context action whose name and description come from two decoded constants. When performed, it
 * asks its DomainPanel to reset its description. The constant array is built once, when the class
 * loads, and is shared by every instance.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class DelegatingAction extends ContextAction {


    /**
     * Required to be non-null, so every actionPerformed call can reach the panel.
     */
    private final DomainPanel target;
    private static final String[] decodedStrings = new String[] {
        toString(toXorChars("")),
        toString(toXorChars(""))
    };

    public DelegatingAction(EventContext context, DomainPanel target) {
        // Entry 1 is passed in the position where other actions pass their name key, and entry 0
        // in the description position.
        super(context, decodedStrings[1], decodedStrings[0]);
        Assert.notNull(target);
        this.target = target;
    }

    public void actionPerformed(ActionEvent e) {
        this.target.resetDescription();
    }

    // Values shorter than two characters get an extra XOR on their first character.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();

        // Only a one-character value is changed, with the same value as the fifth key entry. It is
        // XORed again with the first entry during decoding.
        if( chars.length == 1) {
            String converted = "" + ((char) (((int) chars[0]) ^ 0x2D));
            chars[0] = converted.toCharArray()[0];
        }
        return chars;
    }

    // Decodes the characters in place with a five-byte repeating XOR key.
    private static String toString(char[] encoded) {
        char[] chars = encoded;

        // Key position cycles every five characters, so character 5 reuses the first key entry.
        for (int i = 0, n = chars.length; (n = n) > i; i++) {
            int xor = 0;
            switch (i % 5) {
                case 0:
                    xor = 0x3c;
                    break;
                case 1:
                    xor = 0x61;
                    break;
                case 2:
                    xor = 0x3a;
                    break;
                case 3:
                    xor = 0x4b;
                    break;
                default:
                    xor = 0x2d;
                    break;
            }
            chars[i] = ((char) (((int) chars[i]) ^ xor));
        }
        // intern() makes equal decoded values share a single String instance.
        return new String(chars).intern();
    }

}
