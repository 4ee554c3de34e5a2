/*
 * Context action that checks an SFTP resource description from its panel by loading the resource.
 * If the panel's input isn't correct, it returns at once. If the descriptor uses credentials, it
 * first prompts with an ExportDialog and copies the entered values onto the descriptor. It then
 * runs ResourceLoadDialog.execute3 and shows a success notification; any Throwable from that is
 * fired as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

final class SftpTestAction extends ContextAction {
    private static final String name = decodeString(stringToChars(""));
    private final static String description = decodeString(stringToChars(""));
    private final static String successTitle = decodeString(stringToChars(""));
    private final static String errorTitle = decodeString(stringToChars(""));
    private final static String errorMessage = decodeString(stringToChars(""));
    private final static String successMessage = decodeString(stringToChars(""));
    private final SftpResourceDescriptorPanel descriptorSource;

    public SftpTestAction(EventContext context, SftpResourceDescriptorPanel descriptorSource) {
        super(context, name, description);
        Assert.notNull(descriptorSource);
        this.descriptorSource = descriptorSource;
    }

    public void actionPerformed(ActionEvent e) {
        if (!descriptorSource.isCorrect()) {
            return;
        }

        // The panel must return an SftpResourceDescriptor here; another type throws
        // ClassCastException outside the try block, so it never becomes an ErrorEvent.
        SftpResourceDescriptor descriptor = (SftpResourceDescriptor) descriptorSource.getDescriptor();
        if (descriptor.getUsingCredentials()) {
            ExportDialog dialog = new ExportDialog(context);
            // A cancelled dialog ends the test before anything is written onto the descriptor.
            if (runCredentialsDialog(dialog)) {
                return;
            }

            // getFileName supplies the username and getFolder the password; both are set on the
            // descriptor object the panel returned.
            descriptor.setUsername(dialog.getFileName());
            descriptor.setPassword(dialog.getFolder());
        }

        try {
            new ResourceLoadDialog(context, descriptor).execute3();
            new Notification(context, successMessage, successTitle, JOptionPane.INFORMATION_MESSAGE).show();
        } catch (Throwable ae) {
            new ErrorEvent(context, ae, true).fire();
        }
    }

    private boolean runCredentialsDialog(ExportDialog dialog) {
        // Same cancel check as in ServiceStartAction: the flag is read after dispose, and true
        // means abort.
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private static char[] stringToChars(String data) {
        char[] test = data.toCharArray();
        if (test.length == 1) {
            test[0] ^= 30;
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
                    key = 115;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 30;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
            i++;
        }
        return new String(data).intern();
    }
}
