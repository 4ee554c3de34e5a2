/*
 * Supplies SFTP service user interface pieces in answer to three event types, binding itself to
 * all three in its constructor. A ServiceEvent carrying an SftpServiceDescriptor is answered with
 * an SftpServicePanel for that descriptor. A TypedNamedEvent asking for TransportServiceDescriptor
 * gets a new, empty SftpServicePanel added as a handler. A ServiceDescriptorEvent with an SFTP
 * descriptor gets SftpServiceConnectionInfo. Both panels are created only when the key store
 * context returns at least one key pair alias. Failures are fired as ErrorEvents instead of being
 * thrown, which leaves the event unanswered.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

public class ServiceEventHandler3 implements ResourceEventHandler, ReportEventHandler,
        AuthenticationEventHandler {
    private final EventContext context;

    public ServiceEventHandler3(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // The handler is active as soon as it is constructed; no other setup call is needed.
        this.context.bind(ServiceEvent.class, this);
        this.context.bind(ServiceDescriptorEvent.class, this);
        this.context.bind(TypedNamedEvent.class, this);
    }

    public void handle(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();

        try {
            // Other descriptor types are left untouched, so other handlers can answer them.
            if (descriptor instanceof SftpServiceDescriptor) {
                String[] aliases = getAliases3();
                // With no key pair aliases no panel is offered, including when getAliases3 failed
                // and returned its empty fallback.
                if (aliases.length > 0) {
                    event.setResponse(new SftpServicePanel(context,
                            aliases, (SftpServiceDescriptor)descriptor));
                }
            }
        } catch (Throwable ex) {
            new ErrorEvent(context, ex, true).fire();
        }
    }

    public void onReportEvent(ServiceDescriptorEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();

        // Unlike the panel paths, connection info needs no key store aliases.
        if (descriptor instanceof SftpServiceDescriptor) {
            event.setResponse(new SftpServiceConnectionInfo((SftpServiceDescriptor)descriptor));
        }
    }

    public void handle(TypedNamedEvent event) {
        Class clazz = event.getType();

        try {
            // Matches only that exact class object; subclasses of TransportServiceDescriptor are
            // not matched.
            if (TransportServiceDescriptor.class.equals(clazz)) {
                String[] aliases = getAliases3();
                if (aliases.length > 0) {
                    event.addHandler(new SftpServicePanel(context, aliases));
                }
            }
        } catch (Throwable ex) {
            new ErrorEvent(context, ex, true).fire();
        }
    }

    /**
     * On any failure, fires an ErrorEvent and returns an empty array, so callers treat a key store
     * error the same as having no aliases.
     */
    private String[] getAliases3() {
        try {
                return KeystoreContext.getInstance(context).getKeyPairMap().getAliases();
        } catch (Throwable ex){
            new ErrorEvent(context, ex, true).fire();
        }
        return new String[0];
    }

    private static final String sftpLabel;
    /**
     * Static initialisers run in textual order, so this field is set before the static block below
     * assigns sftpLabel.
     */
    private static final String transportLabel = decodeString(xorChars(""));

    static {
        sftpLabel = decodeString(xorChars(""));
    }

    /**
     * Changes only single-character strings, XORing that character with 29.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 29;
        }
        return chars;
    }

    /**
     * XORs each character in place with the key chosen by index % 5, then interns the result.
     */
    private static String decodeString(char[] chars) {
        int i = 0;
        int c = chars.length;

        for (; i < c; i++) {
            int b;
            char c0 = chars[i];

            switch (i % 5) {
                case 0: {
                    b = 69;
                    break;
                }
                case 1: {
                    b = 40;
                    break;
                }
                case 2: {
                    b = 123;
                    break;
                }
                case 3: {
                    b = 76;
                    break;
                }
                default: {
                    b = 29;
                    break;
                }
            }
            chars[i] = ((char)(c0 ^ b));
        }
        return new String(chars).intern();
    }
}
