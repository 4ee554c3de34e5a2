/*
 * Context action that tests login credentials against the service its holder describes. If the
 * holder doesn't report a correct descriptor, it does nothing. Otherwise it asks for two values in
 * a TextPairDialog, runs an AuthenticationTestTask with them, and shows an information
 * notification on success. Any failure is fired as an ErrorEvent rather than thrown out of the
 * Swing handler.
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

public class ServiceStartAction extends ContextAction {
    public static boolean checkedFlag;
    private static final String name = decodeString(stringToChars(""));
    private static final String description = decodeString(stringToChars(""));
    private static final String successMessage = decodeString(stringToChars(""));
    private static final String successTitle = decodeString(stringToChars(""));
    private final ServiceDescriptorHolder descriptorSource;
    public static boolean skipConfirmation;

    public ServiceStartAction(EventContext eventContext, ServiceDescriptorHolder descriptorSource) {
        super(eventContext, name, description);
        Assert.notNull(descriptorSource);
        this.descriptorSource = descriptorSource;
    }

    public void actionPerformed(ActionEvent e) {
        if (!descriptorSource.isCorrect()) {
            return;
        }

        ServiceDescriptor descriptor = descriptorSource.getServiceDescriptor();
        TextPairDialog dialog = new TextPairDialog(context);
        // runInputDialog returns true on cancel, so true here means abort.
        if (runInputDialog(dialog)) {
            return;
        }

        // The first field is read as the username and the second as the password.
        String username = dialog.getFirstText();
        String password = dialog.getSecondText();

        try {
            new AuthenticationTestTask(context, descriptor, username, password).runTask();
            new Notification(context, successMessage, successTitle, JOptionPane.INFORMATION_MESSAGE).show();
        } catch (Throwable t) {
            // Catching Throwable keeps every failure, including those from the test task, inside
            // the handler and passes it to ErrorEvent with its flag set to true.
            new ErrorEvent(context, t, true).fire();
        }
    }

    private boolean runInputDialog(TextPairDialog dialog) {
        // The canceled state is read after dispose; dispose frees the window's native resources
        // but leaves the dialog object and its fields usable.
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private static char[] stringToChars(String data) {
        char[] test = data.toCharArray();
        if (test.length == 1) {
            test[0] ^= 'c';
        }
        return test;
    }

    // Reverses the build-time string obfuscation.
    private static String decodeString(char[] data) {
        int i = 0;
        int length = data.length;
        while (i < length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 99;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
            i++;
        }
        return new String(data).intern();
    }
}
