/*
 * Works from the service descriptors built by the limits panel. Each descriptor's class is checked
 * against the configuration cache, and the first mismatch stops the action with an error
 * notification naming the descriptor and the licence name. Otherwise a restart guard is created,
 * and if it is ready a ServiceDescriptorTask is run for the panel name, then the panel is
 * refreshed and the service restarted. Any Throwable along the way is reported as an error event.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

class ServiceUninstallAction extends ContextAction {
    private final ServiceLimitsPanel selection;
    /**
     * Index 0 and 1 are the mismatch notification's title and message, and 2 and 3 the action's
     * name and description.
     */
    private static final String[] messages = {
      decodeString(stringToChars("")),
      decodeString(stringToChars("")),
      decodeString(stringToChars("")),
      decodeString(stringToChars(""))
    };

    public ServiceUninstallAction(EventContext context, ServiceLimitsPanel selection) {
        super(context, messages[2], messages[3]);
        Assert.notNull(selection);
        this.selection = selection;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            if(!validateSelection())
                return;

            // The guard is created only after validation passes, so a class mismatch never touches
            // the running service.
            ServiceRestartGuard restarter = new ServiceRestartGuard(context, selection.getName());

            if(!restarter.isReady())
                return;

            // The descriptors are built again here; a null result skips the task, the refresh and
            // the restart.
            ServiceDescriptor[] descriptors = selection.buildServiceDescriptors();
            if(descriptors != null) {
                // Order matters: the descriptors are written, the panel is reloaded from them, and
                // only then is the service restarted.
                new ServiceDescriptorTask(context, selection.getName(), descriptors).execute6();
                selection.updateDescriptors();
            	restarter.restartService();
            }
        } catch (Throwable throwable) {
            new ErrorEvent(context, throwable, true).fire();
        }
    }

    private boolean validateSelection() throws Throwable {
        ConfigurationCache cache = ConfigurationCache.getInstance(context);

        ServiceDescriptor[] descriptors = selection.buildServiceDescriptors();
        // Stops at the first descriptor whose class the cache lacks; an empty array passes.
        for(int i = 0, m = descriptors.length; i < m; ++i) {
            ServiceDescriptor descr = descriptors[i];
            if(!cache.hasClass(descr.getClass())) {
                showMismatch(descr.toString(), cache.getLicense().getName());
                return false;
            }
        }
        return true;
    }

    private void showMismatch(String configured, String available) {
        // The descriptor text and the licence name are passed as arguments to the message.
        new Notification(context, messages[0], messages[1], JOptionPane.ERROR_MESSAGE)
                .show(new Object[] {configured, available});
    }

    private static char[] stringToChars(String data) {
        char[] res = data.toCharArray();
        // Only a one-character input is XORed first with a fixed value.
        if (res.length == 1)
            res[0] ^= 0x11;
        return res;
    }

    private static String decodeString(char[] res) {
        for (int i = 0, len = res.length; i < len; i++) {
            // Each character is XORed with one of five keys chosen by position mod 5.
            int xor = i % 5;
            switch (xor) {
                case 0:
                    xor = 16;
                    break;
                case 1:
                    xor = 107;
                    break;
                case 2:
                    xor = 64;
                    break;
                case 3:
                    xor = 106;
                    break;
                default:
                    xor = 17;
                    break;
            }
            char ch = res[i];
            res[i] = ((char) (ch ^ xor));
        }
        return new String(res).intern();
    }
}
