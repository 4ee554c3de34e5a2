/*
 * Tests the connection settings held in an FTP resource edit panel when the action fires.
 * actionPerformed checks the panel's input, takes its FtpResourceDescriptor, optionally fills in
 * username and password from an ExportDialog, and then runs a ResourceLoadDialog against that
 * descriptor. If that run returns normally, a success notification is shown; anything it throws is
 * reported through an ErrorEvent instead. The panel passed to the constructor is kept and read
 * again on every run.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class TestFtpConnectionAction extends ContextAction {

    private static final String actionName = decodeString(stringToChars(""));
    private static final String actionDescription = decodeString(stringToChars(""));

    private static final String successTitle = decodeString(stringToChars(""));
    private static final String successMessage = decodeString(stringToChars(""));

    private static final String errorTitle = decodeString(stringToChars(""));

    private static final String credentialsTitle = decodeString(stringToChars(""));

    private final FtpResourceEditPanel source;

    public TestFtpConnectionAction(EventContext context, FtpResourceEditPanel source) {
        super(context, actionName, actionDescription);
        Assert.notNull(source);

        this.source = source;
    }

    public void actionPerformed(ActionEvent event) {
        // Nothing is tested while the panel's own input check fails.
        if (!source.isCorrect()) return;

        FtpResourceDescriptor descriptor = (FtpResourceDescriptor) source.getDescriptor();
        // Credentials are asked for only when the descriptor says it uses them; the entered values
        // are written into the descriptor object obtained from the panel before the test runs.
        if (descriptor.getUsingCredentials()) {
            ExportDialog dialog = new ExportDialog(context);
            // A cancelled prompt ends the action without testing or changing the descriptor.
            if (promptCredentials(dialog)) return;

            descriptor.setUsername(dialog.getFileName());
            descriptor.setPassword(dialog.getFolder());
        }

        // Any Throwable, not only exceptions, is caught here, so the success notification appears
        // only if execute3 returned normally.
        try {
            new ResourceLoadDialog(context, descriptor).execute3();
            Notification notification = new Notification(context, successTitle, successMessage, 1);
            notification.show();
        } catch (Throwable error) {
            new ErrorEvent(context, error, true).fire();
        }
    }

    /**
     * Shows the dialog, disposes it, then returns true when the user cancelled it.
     */
    private boolean promptCredentials(ExportDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();

        return dialog.isCanceled();
    }

    /**
     * Converts given String to chars; a single char is XORed with a fixed key.
     *
     * @param s input String.
     * @return array of chars.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR; longer and empty inputs pass through
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x1f;
        }

        return chars;
    }

    /**
     * XOR-decodes given char array with a rotating five-value key into an interned String.
     *
     * @param chars input array of XORed chars
     * @return decoded String instance.
     */
    private static String decodeString(char[] chars) {
        int len = chars.length;
        // Each character is XORed with one of five keys chosen by its index modulo 5, so index 7
        // uses the third key, the one at case 2.
        for (int count = 0; len > count; count += 1) {
            int key;
            switch (count % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[count] = (char) (chars[count] ^ key);
        }
        return new String(chars).intern();
    }
}
