package com.elrorio.util.gui.tools;

import com.elrorio.util.event.EventContext;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * A question box: its title and message are resource codes (see {@link StringResource}).
 */
public class Confirmation {

    private final EventContext context;
    private final String title;
    private final String message;
    private final int optionType;
    private final int messageType;
    private final List<JComponent> inputs = new ArrayList<JComponent>();

    /** A yes-no question. */
    public Confirmation(EventContext context, String title, String message) {
        this(context, title, message, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    }

    /**
     * @param optionType  a <tt>JOptionPane</tt> option type
     * @param messageType a <tt>JOptionPane</tt> message type
     */
    public Confirmation(EventContext context, String title, String message, int optionType, int messageType) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.optionType = optionType;
        this.messageType = messageType;
    }

    /** Adds a component below the message. */
    public void addInput(JComponent input) {
        inputs.add(input);
    }

    public boolean show() {
        return show(new Object[0]);
    }

    /** @return whether the user chose yes (or OK); the message is filled with the arguments */
    public boolean show(Object... arguments) {
        Object[] content = new Object[inputs.size() + 1];
        content[0] = new StringResource(context, message).toString(arguments);
        for (int i = 0; i < inputs.size(); i++) {
            content[i + 1] = inputs.get(i);
        }
        int answer = JOptionPane.showConfirmDialog(UITools.getActiveWindow(), content,
            new StringResource(context, title).toString(), optionType, messageType);
        return answer == JOptionPane.YES_OPTION;
    }

}
