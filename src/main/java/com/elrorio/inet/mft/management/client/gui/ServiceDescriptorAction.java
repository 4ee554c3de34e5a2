/*
 * An action that applies the service descriptor currently being edited in an
 * AuthenticationServicePanel. It stops early if the configuration cache does not know the
 * descriptor's class, if a ServiceRestartGuard for the panel's domain is not ready, or if the
 * panel returns no descriptor. Otherwise it runs ServiceStartTask5 with the domain and descriptor,
 * tells the panel to update, and then asks the guard to restart the service. Any Throwable along
 * the way is fired as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ServiceDescriptorAction extends ContextAction {

    private final AuthenticationServicePanel descriptorProvider;
    /**
     * Entries are used by index. 2 and 3 are the action's name and description, and 0 and 1 the
     * unsupported-descriptor notice.
     */
    private static final String[] resourceStrings = new String[] {
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
    };

    public ServiceDescriptorAction(EventContext context, AuthenticationServicePanel descriptorProvider) {
        super(context, resourceStrings[2], resourceStrings[3]);
        Assert.notNull(descriptorProvider);
        this.descriptorProvider = descriptorProvider;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // This check asks the provider for the descriptor once, and the null test below asks a
            // second time. A null on the first call throws NullPointerException from getClass,
            // which the outer catch turns into an ErrorEvent.
            if (!checkDescriptorSupported()) {
                return;
            }
            // The guard is created before anything changes, so a guard that is not ready stops the
            // action with nothing applied.
            ServiceRestartGuard restartGuard = new ServiceRestartGuard(context, descriptorProvider.getDomainName());
            if (!restartGuard.isReady()) {
                return;
            }
            ServiceDescriptor editedDescriptor = descriptorProvider.getServiceDescriptor();
            if (editedDescriptor == null) {
                return;
            }
            // The steps run in a fixed order: task, panel update, restart. If the task throws,
            // neither the update nor the restart happens.
            new ServiceStartTask5(
                context,
                descriptorProvider.getDomainName(),
                editedDescriptor
            ).run();
            descriptorProvider.updateDescriptor();
            restartGuard.restartService();
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    private boolean checkDescriptorSupported() throws Throwable {
        ConfigurationCache cache = ConfigurationCache.getInstance(context);
        ServiceDescriptor descriptor = descriptorProvider.getServiceDescriptor();
        // A descriptor is supported only if the cache knows its exact runtime class.
        if (!cache.hasClass(descriptor.getClass())) {
            showUnsupportedNotification(descriptor.toString(), cache.getLicense().getName());
            return false;
        }
        return true;
    }

    private void showUnsupportedNotification(String descriptor, String serviceType) {
        // The descriptor text and the license name are passed, in that order, as the notice's
        // arguments.
        new Notification(
            context,
            resourceStrings[0],
            resourceStrings[1]
        ).show(new Object[] {descriptor, serviceType});
    }

    private static char[] stringToChars(String str) {
        char[] charArray = str.toCharArray();
        // A one-character input is XORed with 101. Inputs of any other length are returned
        // unchanged.
        if (charArray.length == 1) {
            charArray[0] ^= 101;
        }
        return charArray;
    }

    private static String decodeString(char[] encodedData) {
        int encodedLength = encodedData.length;
        char[] buffer = encodedData;
        // Each character is XORed with the factor for its position modulo 5. For example, position
        // 5 gives 5 % 5 = 0, so the factor is 73.
        for (int pos = 0; (encodedLength = encodedLength) > pos; ++pos) {
            int factor;
            switch (pos % 5) {
            case 0:
                factor = 73;
                break;
            case 1:
                factor = 3;
                break;
            case 2:
                factor = 83;
                break;
            case 3:
                factor = 108;
                break;
            default:
                factor = 101;
                break;
            }
            buffer[pos] = (char)(buffer[pos] ^ factor);
        }
        return new String(buffer).intern();
    }
}
