/*
 * When the selected datastore panel validates, runs a ServiceStartTask6 for its service descriptor
 * and then shows an information notification. Any Throwable from the task or the notification
 * becomes an error event. The action's name, description and the notification title and message
 * are decoded at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

class ServiceStartAction2 extends ContextAction {
    private static final String actionName = decodeString(stringToChars(""));
    private static final String actionDescription = decodeString(stringToChars(""));
    private static final String message = decodeString(stringToChars(""));
    private static final String title = decodeString(stringToChars(""));
    /**
     * The panel supplies both the validity check and the descriptor that is started.
     */
    private final DBStorePanel selection;

    public ServiceStartAction2(EventContext context, final DBStorePanel selection) {
        super(context, actionName, actionDescription);
        this.selection = selection;
    }

    public void actionPerformed(ActionEvent e) {
        // An invalid selection ends the action silently, before any task is built.
        if(!selection.isCorrect())
            return;

        ServiceDescriptor descriptor = selection.getServiceDescriptor();

        try {
            new ServiceStartTask6(context, descriptor).runAndWait();
            // The notification follows the task call, so it appears only when runAndWait returns
            // without throwing.
            new Notification(context, title, message, JOptionPane.INFORMATION_MESSAGE).show();
        } catch (Throwable e1) {
            new ErrorEvent(context, e1, true).fire();
        }
    }

    private static char[] stringToChars(String data) {
        char[] res = data.toCharArray();
        // Only a one-character input is XORed first with a fixed value.
        if (res.length == 1)
            res[0] ^= 0x25;
        return res;
    }

    private static String decodeString(char[] res) {
        for (int i = 0, len = res.length; i < len; i++) {
            // The key is chosen by position mod 5; indexes 3, 8, 13 use 112.
            int xor = i % 5;
            switch (xor) {
                case 0:
                    xor = 48;
                    break;
                case 1:
                    xor = 62;
                    break;
                case 2:
                    xor = 93;
                    break;
                case 3:
                    xor = 112;
                    break;
                default:
                    xor = 37;
                    break;
            }
            char ch = res[i];
            res[i] = ((char) (ch ^ xor));
        }
        return new String(res).intern();
    }
}
