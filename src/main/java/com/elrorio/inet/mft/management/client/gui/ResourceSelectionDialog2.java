/*
 * Dialog that shows a DescriptorPanelWrapper, built with true, at a fixed size of 470 by 650
 * pixels and returns the ResourceDescriptor that the wrapper produces. Its title comes from a
 * StringResource key.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

final class ResourceSelectionDialog2 extends StandardDialog {

    private static final String dialogTitle = decodeString(toXorChars(""));

    public ResourceSelectionDialog2(EventContext context) {
        super(null, new StringResource(context, dialogTitle).toString(),
                new DescriptorPanelWrapper(context, true), context);
        packed = false; // the size is set explicitly below
        setSize(470, 650);
    }

    public ResourceDescriptor getResourceDescriptor() {
        // The cast holds because the constructor passes a DescriptorPanelWrapper as the content;
        // the descriptor is read from it on each call.
        return ((DescriptorPanelWrapper) getContent()).getDescriptor();
    }

    // first step of decoding an obfuscated string constant
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input gets an extra XOR with 73 before decodeString; longer inputs pass
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 73;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-value key
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        for (int i = 0; length > i; i++) {
            char[] target = buffer;
            int index = i;
            char ch = target[index];
            int key;
            // The key cycles every five characters: at index 9, 9 % 5 = 4, so the default key 73
            // applies.
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 73;
            }
            target[index] = (char) (ch ^ key);
        }
        return new String(buffer).intern();
    }
}
