/*
 * An action bound to F1 that opens the application's help. It loads a JavaHelp help set through
 * this class's own class loader and displays its help broker. An Exception at any step is caught
 * and shown to the user as a notification rather than passed up to the caller. The action's name,
 * description, error texts and help set path are all decoded once, at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.help.HelpSet;

final class HelpAction extends ContextAction {

    private static final String actionName = decodeString(stringToChars(""));
    private static final String actionDescription = decodeString(stringToChars(""));
    private static final String errorTitle = decodeString(stringToChars(""));
    private static final String errorMessage = decodeString(stringToChars(""));
    private static final String helpSetPath = decodeString(stringToChars(""));
    public HelpAction(EventContext context) {
        super(context, actionName, actionDescription);
        // Zero modifiers means plain F1 with no Shift, Ctrl or Alt.
        setAccelerator(KeyEvent.VK_F1, 0);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            // Using this class's loader means the help set is resolved from the same classpath
            // that loaded this action.
            ClassLoader classLoader = HelpAction.class.getClassLoader();
            URL helpSetUrl = HelpSet.findHelpSet(classLoader, helpSetPath);
            // If findHelpSet could not locate the set, the failure surfaces here or in the next
            // line as an Exception, and the catch below handles it.
            HelpSet helpSet = new HelpSet(classLoader, helpSetUrl);
            helpSet.createHelpBroker().setDisplayed(true);
        } catch (Exception e) {
            showErrorNotification();
        }
    }

    private void showErrorNotification() {
        new Notification(
            context,
            errorTitle,
            errorMessage
        ).show();
    }

    private static char[] stringToChars(String str) {
        char[] charArray = str.toCharArray();
        // A one-character input is XORed with 97. Inputs of any other length are returned
        // unchanged.
        if (charArray.length == 1) {
            charArray[0] ^= 97;
        }
        return charArray;
    }

    private static String decodeString(char[] encodedData) {
        int encodedLength = encodedData.length;
        char[] buffer = encodedData;
        // The factor cycles every five positions. For example, position 6 gives 6 % 5 = 1, so the
        // factor is 3. The buffer is the caller's array, changed in place.
        for (int pos = 0; (encodedLength = encodedLength) > pos; ++pos) {
            int factor;
            switch (pos % 5) {
            case 0:
                factor = 21;
                break;
            case 1:
                factor = 3;
                break;
            case 2:
                factor = 42;
                break;
            case 3:
                factor = 103;
                break;
            default:
                factor = 97;
                break;
            }
            buffer[pos] = (char)(buffer[pos] ^ factor);
        }
        return new String(buffer).intern();
    }
}
