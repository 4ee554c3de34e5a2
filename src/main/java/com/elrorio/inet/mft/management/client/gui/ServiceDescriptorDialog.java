/*
 * A dialog that creates a new service descriptor or shows an existing one. The one-argument
 * constructor builds a ServicePanel that offers the handlers a TypedNamedEvent returns for
 * TransportServiceDescriptor. The two-argument constructor dispatches a ServiceEvent for the given
 * descriptor, wraps its response in a DelegatingServicePanel, and then titles the dialog from that
 * content. getServiceDescriptor reads the result back from whichever panel is the content.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

final class ServiceDescriptorDialog extends StandardDialog {

    private static final String dialogTitle =
            decodeString(
                    toXorChars("")
            );

    private static final String titleFormat =
            decodeString(
                    toXorChars("")
            );

    private static final String nameLabel =
            decodeString(
                    toXorChars("")
            );

    private static final String descriptionLabel =
            decodeString(
                    toXorChars("")
            );

    private static final String hostLabel =
            decodeString(
                    toXorChars("")
            );

    public ServiceDescriptorDialog(EventContext context) {
        super(null,
                new StringResource(context, dialogTitle).toString(),
                new ServicePanel(context,
                        new StringResource(context, nameLabel).toString(),
                        new StringResource(context, descriptionLabel).toString(),
                        new StringResource(context, hostLabel).toString(),
                        new TypedNamedEvent(context, "", TransportServiceDescriptor.class).dispatch().getHandlers(), true
                ),
                context
        );
        // Clears the inherited packed flag, then sets a fixed size of 450 by 450.
        this.packed = false;
        setSize(450, 450);
    }

    public ServiceDescriptorDialog(EventContext context, ServiceDescriptor serviceDescriptor) {
        // The title starts empty because the format needs content.toString(), which is only
        // available after the superclass constructor has run.
        super(null, "",
                new DelegatingServicePanel(context,
                        new StringResource(context, nameLabel).toString(),
                        new StringResource(context, descriptionLabel).toString(),
                        (new ServiceEvent(context, "", serviceDescriptor))
                                .dispatch().getResponse()
                ),
                context
        );

        // titleFormat is resolved through StringResource and filled with the content panel's
        // toString.
        setTitle(new StringResource(context, titleFormat).toString(content.toString()));
        packed = false;
        setSize(450,400);
    }

    public ServiceDescriptor getServiceDescriptor() {
        // The cast requires the content to implement ServiceDescriptorHolder; any other content
        // throws ClassCastException.
        return ((ServiceDescriptorHolder) content).getServiceDescriptor();
    }

    private static char[] toXorChars(String s) {
        char[] bytes = s.toCharArray();
        if (bytes.length == 1) {
            bytes[0] ^= '\023';
        }
        return bytes;
    }

    /**
     * XORs each character in place with a repeating five-character key (index i % 5) and returns
     * the interned string.
     */
    private static String decodeString(char[] bytes) {
        char[] charArray;
        for(int length = (charArray = bytes).length, i = 0; i < length; ++i) {
            char aByte;
            bytes[i] = (char) ((aByte = charArray[i]) ^ "D\022c<\023".charAt(i % 5));
        }
        return new String(bytes).intern();
    }

}
