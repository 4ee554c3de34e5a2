/*
 * Long-running management task whose work is a DeleteResourceTask built from a host and a
 * password. Its title is looked up from a string resource. runAndWait calls start and then
 * assertSuccess, and anything either call throws goes to the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DeleteResourceTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class HostTask extends ManagementLongTask {

    /**
     * This is a resource key, not display text; StringResource resolves it against the context
     * when the task is built.
     */
    private static final String titleKey = decode(prepare(""));

    public HostTask(EventContext context, String host, String password) {
        super(context, new StringResource(context, titleKey).toString(), new DeleteResourceTask(
                context, host, password));
    }

    /**
     * assertSuccess has to come after start. The throws clause passes whatever either call raises
     * straight to the caller.
     */
    public void runAndWait() throws Throwable {
        start();
        assertSuccess();
    }

    private static char[] prepare(String s) {
        char[] cs = s.toCharArray();
        // Only a one-character string gets this extra XOR before decode runs.
        if (cs.length == 1) {
            cs[0] ^= 0x18;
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
                    key = 81;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 24;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
