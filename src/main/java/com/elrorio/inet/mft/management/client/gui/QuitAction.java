/*
 * Defines the quit action, bound to Alt+X. After the user confirms, it obtains the current
 * connection, sends a quit message on it, disconnects, and then ends the JVM with System.exit(0).
 * Any exception during the connection steps is caught and ignored, so the process exits whether or
 * not those steps succeed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.client.ConnectionRequestEvent;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

final class QuitAction extends ContextAction {

    /**
     * actionName and the two confirmation texts are public and assigned in the static block.
     * actionDescription is set by its own initializer, which runs first because it appears earlier
     * in the class.
     */
    public static final String actionName;

    private static final String actionDescription =
        decode(toChars(""));

    public static final String confirmTitle;

    public static final String confirmMessage;

    public QuitAction(EventContext context) {
        super(context, actionName, actionDescription);
        setAccelerator(KeyEvent.VK_X, ActionEvent.ALT_MASK);
    }

    public void actionPerformed(ActionEvent event) {
        // If the user declines, the method returns with no message sent and no exit.
        if (!confirmQuit()) {
            return;
        }

        try {
            // The connection comes from dispatching a ConnectionRequestEvent in this context. The
            // quit message is sent on that connection before it is disconnected.
            ClientSessionContext connection =
                new ConnectionRequestEvent(context)
                    .dispatch()
                    .getConnection();
            QuitMsg.createOutgoing(connection).send();
            connection.disconnect();
        } catch (Exception ignored) {
        }

        // Reached both after a successful quit message and after a caught exception.
        System.exit(0);
    }

    private boolean confirmQuit() {
        Confirmation dialog = new Confirmation(
            context,
            confirmTitle,
            confirmMessage
        );

        // A true result from show lets actionPerformed go on with the quit.
        return dialog.show();
    }

    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 5;
        }
        return chars;
    }

    // Restores an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key is picked by index modulo 5, so the keys repeat every five characters. The
            // result is interned.
            switch (index % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        actionName = decode(toChars(""));
        confirmTitle = decode(toChars(""));
        confirmMessage = decode(toChars(""));
    }
}
