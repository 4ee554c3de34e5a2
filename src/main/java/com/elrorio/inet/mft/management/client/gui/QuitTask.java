/*
 * Long task that sends a QuitMsg on the current connection and then disconnects it. The connection
 * is obtained by dispatching a ConnectionRequestEvent on the stored context. The title comes from
 * a string resource. startTask exposes start to callers, and execute overrides the LongTask hook
 * that does the work.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.client.ConnectionRequestEvent;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.gui.tools.StringResource;

public final class QuitTask extends LongTask {

    private static final String titleKey = decode(prepare(""));

    /**
     * Kept so that execute dispatches the connection request on the same context the task was
     * created with.
     */
    private final EventContext context;

    public QuitTask(EventContext context) {
        super(new StringResource(context, titleKey).toString(), true);
        this.context = context;
    }

    public void startTask() {
        start();
    }

    @Override
    protected void execute() {
        // If any of the three steps throws HandleException, the remaining steps are skipped and
        // execute returns normally without reporting anything.
        try {
            // The session comes from whichever handler answers the ConnectionRequestEvent, so it
            // is looked up again on every run rather than stored.
            ClientSessionContext session = new ConnectionRequestEvent(context).dispatch().getConnection();
            // The quit message is sent before disconnect because it needs the open session.
            QuitMsg.createOutgoing(session).send();
            session.disconnect();
        } catch (HandleException e) {
        }
    }

    private static char[] prepare(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            // Only a one-character string gets this extra XOR before decode runs.
            cs[0] ^= 0x69;
        }
        return cs;
    }

    // Unmasks a scrambled string constant.
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            // The key cycles through five values, selected by position mod 5.
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 105;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
