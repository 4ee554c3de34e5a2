package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Custom extension of {@link StandardDialog} 
 * for the {@link ResourceSelector} content.
 */
final class ResourceSelectionDialog extends StandardDialog {

    private static final String dialogTitle =
        decodeString(toXorChars(""));
    
    private static final String primaryLabel =
        decodeString(toXorChars(""));

    private static final String secondaryLabel =
        decodeString(toXorChars(""));

    /**
     * Constructs dialog instance with given event context & descriptor object.
     *
     * @param context    associated event context.
     * @param descriptor decriptor instance reference.
     */
    public ResourceSelectionDialog(EventContext context, ResourceDescriptor descriptor) {
        super(null, "", createResourcePanelDelegate(context, descriptor), context);

        setTitle(new StringResource(context, dialogTitle).toString(content.toString()));
        packed = false;
        setSize(470, 650);
    }

    /**
     * Gets loaded descriptor instance.
     *
     * @return descriptor instance.
     */
    public ResourceDescriptor getDescriptor() {
        return ((ResourceSelector) getContent()).getDescriptor();
    }

    /**
     * Creates the dialog content panel for the given descriptor.
     *
     * @param context event context.
     * @param descriptor descriptor object reference.
     * @return created resourcePanelDelegate instance.
     */
    private static ResourcePanelDelegate createResourcePanelDelegate(EventContext context, ResourceDescriptor descriptor) {
        ResourcePanelDelegate service = new ResourcePanelDelegate(context,
                                              new StringResource(context, primaryLabel).toString(),
                                              new StringResource(context, secondaryLabel).toString(),
                                                        new ResourceEvent2(context, descriptor).dispatch().getResult());
        return service;
    }

    /**
     * Converts given String to chars; a single char is XORed with a fixed key.
     *
     * @param str input String.
     * @return array of chars
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x4f);
        }

        return chars;
    }

    /**
     * XOR-decodes given char array with a rotating five-value key into an interned String.
     *
     * @param chars array of XORed chars
     * @return decoded String instance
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
                    key = 30;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
