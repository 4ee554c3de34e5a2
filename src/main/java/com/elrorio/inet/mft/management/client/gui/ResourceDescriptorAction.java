/*
 * An action that keeps showing a resource selection dialog until the user cancels or a chosen
 * descriptor is saved. For each descriptor it warns if the table model already holds it, then
 * checks through the configuration cache that the resource service class is available. If it is,
 * it runs a ResourceDescriptorTask synchronously under resourceName and, only on success, adds the
 * descriptor to the model. Any failed check or save sends the user back to the same dialog.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

final class ResourceDescriptorAction extends ContextAction {

    private final ResourceTableModel resourceHandler;
    private final String resourceName;
    /**
     * Entries are used by index. 3 and 2 are the action's name and description, 4 and 5 the
     * duplicate notice, and 1 and 0 the service-unavailable notice.
     */
    private static final String[] resourceStrings = new String[] {
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
    };

    public ResourceDescriptorAction(
        EventContext context,
        String resourceName,
        ResourceTableModel resourceHandler
    ) {
        super(context, resourceStrings[3], resourceStrings[2]);
        Assert.notNull(resourceName);
        this.resourceName = resourceName;
        Assert.notNull(resourceHandler);
        this.resourceHandler = resourceHandler;
    }

    public void actionPerformed(ActionEvent event) {
        // Read once per click. When ItemListEvent.count is 0, a duplicate sends the user back to
        // the dialog. Otherwise the warning is shown and saving goes ahead anyway.
        final boolean retryOnDuplicate = ItemListEvent.count == 0;
        // A single dialog instance is reused on every pass of the loop.
        ResourceSelectionDialog2 dialog = new ResourceSelectionDialog2(context);
        while (!runAndCheckCanceled(dialog)) {
            ResourceDescriptor descriptor = dialog.getResourceDescriptor();
            // A dialog closed without cancelling and without a descriptor ends the action with no
            // message.
            if (descriptor == null) {
                return;
            }
            if (resourceHandler.containsDescriptor(descriptor)) {
                new Notification(
                    context,
                    resourceStrings[4],
                    resourceStrings[5],
                    0
                ).show(descriptor);
                if (retryOnDuplicate) continue;
            }
            // Short-circuiting means the save runs only once the service is known to be available.
            // If either step fails, the loop reopens the dialog.
            if (isResourceServiceAvailable() && saveResource(descriptor)) {
                // The model is updated only after the task has completed without throwing, so it
                // never lists a descriptor that failed to save.
                resourceHandler.addDescriptor(descriptor);
                return;
            }
        }
    }

    private boolean runAndCheckCanceled(ResourceSelectionDialog2 dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        // Returning true ends the loop in actionPerformed.
        return dialog.isCanceled();
    }

    private boolean saveResource(ResourceDescriptor descriptor) {
        try {
            // The task runs on the calling thread, so the caller waits for it to finish before
            // checking the result.
            new ResourceDescriptorTask(
                context,
                resourceName,
                descriptor
            ).runSynchronously();
            return true;
        } catch (Throwable t) {
            // Any Throwable is reported as an ErrorEvent, and false is returned so the user can
            // retry.
            new ErrorEvent(context, t, true).fire();
            return false;
        }
    }

    private boolean isResourceServiceAvailable() {
        try {
            ConfigurationCache cache = ConfigurationCache.getInstance(context);
            if (cache.hasClass(ResourceServiceDescriptor.class)) {
                // Availability depends on the cache knowing the ResourceServiceDescriptor class.
                return true;
            }
            new Notification(
                context,
                resourceStrings[1],
                resourceStrings[0],
                0
            ).show(cache.getLicense().getName());
            return false;
        } catch (Throwable t) {
            // A failing cache lookup counts as unavailable, after its error has been reported.
            new ErrorEvent(context, t, true).fire();
            return false;
        }
    }

    private static char[] stringToChars(String str) {
        char[] charArray = str.toCharArray();
        // A one-character input is XORed with 13. Inputs of any other length are returned
        // unchanged.
        if (charArray.length == 1) {
            charArray[0] ^= 13;
        }
        return charArray;
    }

    private static String decodeString(char[] encodedData) {
        int encodedLength = encodedData.length;
        char[] buffer = encodedData;
        // Each character is XORed with the factor for its position modulo 5. For example, position
        // 3 uses 116.
        for (int pos = 0; (encodedLength = encodedLength) > pos; ++pos) {
            int factor;
            switch (pos % 5) {
            case 0:
                factor = 116;
                break;
            case 1:
                factor = 45;
                break;
            case 2:
                factor = 111;
                break;
            case 3:
                factor = 116;
                break;
            default:
                factor = 13;
                break;
            }
            buffer[pos] = (char)(buffer[pos] ^ factor);
        }
        return new String(buffer).intern();
    }
}
