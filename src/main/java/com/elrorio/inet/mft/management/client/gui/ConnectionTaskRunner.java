package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.KickUserTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ConnectionTaskRunner extends ManagementLongTask {

    /**
     * Title of this task, as shown on the progress dialog.
     */
    private static final String taskTitle = xorDecode(toXorChars(""));

    /**
     * Creates an instance that runs a {@link KickUserTask}.
     *
     * @param context    Application context.
     * @param login      Login name of the user.
     * @param domainName Name of the domain the user is a member of.
     * @param kick       Flag passed to the task.
     */
    public ConnectionTaskRunner(EventContext context,
            String login,
            String domainName,
            boolean kick) {
        super(context, (new StringResource(context, taskTitle)).toString(),
                new KickUserTask(context, login, domainName, kick));
    }

    /**
     * Starts the task and blocks until it's completed.
     *
     * @throws Throwable To indicate the cause of the error.
     */
    public void runToCompletion() throws Throwable {
        start();
        assertSuccess();
    }


    private static String xorDecode(char[] chars) {
        length_char:
        for (int i = 0,
             length = chars.length;
             i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ '\b');
                    continue length_char;

                case 1:
                    chars[i] = (char) (chars[i] ^ 'U');
                    continue length_char;

                case 2:
                    chars[i] = (char) (chars[i] ^ '\023');
                    continue length_char;

                case 3:
                    chars[i] = (char) (chars[i] ^ 'D');
                    continue length_char;

                default:
                    chars[i] = (char) (chars[i] ^ 'm');
                    break;
            }
        }

        return (new String(chars)).intern();
    }

    private static char[] toXorChars(String string) {
        char[] ret = string.toCharArray();
        if (ret.length == 1) {
            ret[0] ^= 'm';
        }
        return ret;
    }

}
