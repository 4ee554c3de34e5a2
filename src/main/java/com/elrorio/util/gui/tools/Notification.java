package com.elrorio.util.gui.tools;

import com.elrorio.util.event.EventContext;
import javax.swing.JOptionPane;

/**
 * A message box: its title and message are resource codes (see {@link StringResource}).
 */
public class Notification {

    private final EventContext context;
    private final String title;
    private final String message;
    private final int messageType;

    /** A notification of an error. */
    public Notification(EventContext context, String title, String message) {
        this(context, title, message, JOptionPane.ERROR_MESSAGE);
    }

    /** @param messageType a <tt>JOptionPane</tt> message type */
    public Notification(EventContext context, String title, String message, int messageType) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.messageType = messageType;
    }

    public void show() {
        show(new Object[0]);
    }

    /** Shows the message filled with the arguments. */
    public void show(Object... arguments) {
        JOptionPane.showMessageDialog(UITools.getActiveWindow(),
            new StringResource(context, message).toString(arguments),
            new StringResource(context, title).toString(), messageType);
    }

}
