/*
 * Applies the log and syslog service settings entered in a LogServicesPanel. It first checks the
 * panel's input and that the configuration cache knows each non-null descriptor's class. A
 * ServiceRestartGuard then stops the service if it is running and the user agrees. Next come a
 * permission request, a log-service task and a syslog task, then the panel's state is saved and
 * the guard restarts the service if it stopped it. A PermissionException shows a notification; any
 * other Throwable becomes an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.audit.syslog.SetSyslogServiceTask;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ServiceApplyAction extends ContextAction {

    private final LogServicesPanel source;

    /**
     * Index 0 and 1 label the action. Index 2 and 3 are the permission notification, and index 5
     * and 4 are the title and message of the license mismatch notification.
     */
    private static final String[] strings = {
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
    };


    public ServiceApplyAction(EventContext context, LogServicesPanel source) {
        super(context, strings[0], strings[1]);
        Assert.notNull(source);
        this.source = source;
    }

    public void actionPerformed(ActionEvent e) {
       // Invalid panel input ends the action before any cache lookup or service stop.
       if (!source.isCorrect()) {
           return;
       }
       try {
           if (!validateDescriptors()) {
               return;
           }
           // Building the guard may already stop the running service. If the user declines the
           // restart, isReady is false and nothing is applied.
           ServiceRestartGuard restartGuard = new ServiceRestartGuard(context, source.getName());
           if (!restartGuard.isReady()) {
               return;
           }
           ServiceDescriptor logServiceDescriptor = source.getLogServiceDescriptor();
           SyslogServiceDescriptor syslogServiceDescriptor = source.getSyslogServiceDescriptor();
           LogConfiguration logConfig = source.getLogConfiguration();
           // Both values are needed: the log descriptor and the log configuration are passed
           // together to ServiceStartTask9.
           if (logServiceDescriptor != null && logConfig != null) {
               // The permission request is fired before any task runs, so a PermissionException
               // here leaves the service settings unchanged.
               new ServicePermissionRequest(context, logServiceDescriptor, source).fire();
               new ServiceStartTask9(context, source.getName(), logServiceDescriptor, logConfig).runAndWait();
               // The syslog descriptor is applied after the log task completes, and it may be
               // null, because checkDescriptor lets null through.
               new SetSyslogServiceTask(context, source.getName(), syslogServiceDescriptor).perform();
               source.saveState();
               // The restart comes last, after the state is saved. It toggles the service only if
               // the guard stopped it.
               restartGuard.restartService();
           }
       } catch (PermissionException ex) {
           new Notification(context, strings[2], strings[3], 2).show();
       } catch (Throwable ex) {
           new ErrorEvent(context, ex, true).fire();
       }
    }

    private boolean validateDescriptors() throws Throwable {
        ConfigurationCache cache = ConfigurationCache.getInstance(context);
        // && short-circuits, so the syslog descriptor is checked only when the log descriptor
        // passes, and at most one mismatch notification appears.
        return checkDescriptor(cache, source.getLogServiceDescriptor()) &&
                checkDescriptor(cache, source.getSyslogServiceDescriptor());
    }

    private boolean checkDescriptor(ConfigurationCache cache, ServiceDescriptor descriptor) {
        // A null descriptor passes. A non-null one fails when the cache does not know its exact
        // runtime class.
        if (descriptor != null && !cache.hasClass(descriptor.getClass())) {
            notifyMismatch(descriptor.toString(), cache.getLicense().getName());
            return false;
        }
        return true;
    }


    private void notifyMismatch(String descriptorTypeName, String licenseType) {
        // The two values fill the message as an argument array: the descriptor's text first, then
        // the license name.
        new Notification(context, strings[5], strings[4]).show(new Object[]{descriptorTypeName, licenseType});
    }

    private static char[] stringToChars(String str){
    	final char[] chs = str.toCharArray();
    	// Only one-character inputs are XORed here, with 0x3a.
    	if (chs.length == 1) {
            chs[0] = (char) (chs[0] ^ 0x3a);
        }
        return chs;
    }

    private static String decodeString(char[] chs){
    	for (int i = 0, len = chs.length; i < len; i++) {
            // For i = 2, i % 5 is 2, so the char is XORed with 0x60.
            chs[i] = (char) (chs[i] ^ ((i % 5) == 0 ? 0x52 : (i % 5) == 1 ? 0x39 : (i % 5) == 2 ? 0x60 : (i % 5) == 3 ? 0x03 : 0x3a));
        }
        return new String(chs).intern();
    }

}
