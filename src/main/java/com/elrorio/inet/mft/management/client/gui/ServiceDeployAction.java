/*
 * Context action that deploys a service for the target export controller. In order, it checks that
 * the descriptor's class is allowed, confirms the restart guard is ready and gets a valid
 * descriptor. It then fires a permission request, runs the install, saves the descriptor,
 * refreshes the domain and finally restarts the service. Each of the three checks can end the
 * action early without a message. A PermissionException shows a notification, and any other
 * throwable is reported as an error event.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ServiceDeployAction extends ContextAction {

    private final ExportController target;
    /**
     * Indices 0 and 1 feed the class-not-allowed notice, 2 and 3 the action's own constructor, and
     * 4 and 5 the permission notice.
     */
    private static final String[] labels = {
            decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare("")), decrypt(prepare(""))
    };

    public ServiceDeployAction(EventContext context, ExportController target) {
        super(context, labels[2], labels[3]);
        Assert.notNull(target);
        this.target = target;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // isAllowed can throw; anything other than a PermissionException goes to the generic
            // error handler below.
            if(!isAllowed()) {
                return;
            }
            ServiceRestartGuard restartGuard = new ServiceRestartGuard(context, target.getName());
            if(!restartGuard.isReady()) {
                return;
            }
            // The descriptor is fetched again after isAllowed's own fetch; a null here ends the
            // action with no message.
            ServiceDescriptor descriptor = target.getValidServiceDescriptor();
            if(descriptor == null) {
                return;
            }
            (new ServicePermissionRequest(context, descriptor, target)).fire();
            (new ServiceInstallAction(context, target.getName(), descriptor)).runAndAssert();
            // Saving comes after the install call, so if the install throws, the descriptor is not
            // saved and later steps are skipped.
            target.saveServiceDescriptor();
            (new DomainRefreshTask(context, target.getName())).run();
            // The restart runs last, after the domain refresh, through the same guard that was
            // checked at the start.
            restartGuard.restartService();
        } catch(PermissionException e1) {
            (new Notification(context, labels[5], labels[4], 2)).show();
        } catch(Throwable t) {
            (new ErrorEvent(context, t, true)).fire();
        }
    }

    /**
     * Checks the descriptor's runtime class against the cached configuration. When that class is
     * not present, it shows a notice naming the descriptor and the license, then returns false.
     */
    private boolean isAllowed() throws Throwable {
        ConfigurationCache cache = ConfigurationCache.getInstance(context);
        ServiceDescriptor descriptor = target.getValidServiceDescriptor();
        boolean classAllowed = cache.hasClass(descriptor.getClass());
        if(!classAllowed) {
            showDenied(descriptor.toString(), cache.getLicense().getName());
        }
        return classAllowed;
    }

    /**
     * The descriptor name and license info fill the notice's arguments in that order.
     */
    private void showDenied(String descriptorName, String licenseInfo) {
        (new Notification(context, labels[1], labels[0])).show(new Object[] {
                descriptorName, licenseInfo
        });
    }

    /**
     * Flips a single-character input with a fixed XOR; other inputs pass through unchanged.
     */
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 33;
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decrypt(char[] chars) {
        // XORs each character with one of five keys chosen by position modulo five, then interns
        // the result.
        for(int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[i] ^= key;
        }
        return (new String(chars)).intern();
    }
}
