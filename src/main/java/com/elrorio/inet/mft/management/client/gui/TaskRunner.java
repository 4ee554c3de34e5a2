/*
 * Long-running management task that deletes a group from a domain by wrapping DeleteGroupTask
 * under a localized title. execute12 starts the task and then asserts success, so a failed
 * deletion reaches the caller as a thrown Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DeleteGroupTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class TaskRunner extends ManagementLongTask {

    public TaskRunner(EventContext context, String domainName, String groupName) {
        super(context, new StringResource(context, title).toString(), new DeleteGroupTask(context, domainName, groupName));
    }

    /**
     * assertSuccess must follow start, because it checks the outcome of the run that start
     * performs.
     */
    public void execute12() throws Throwable {
        start();
        assertSuccess();
    }

    private static final String title;

    static {
        title = decodeXor(toXorChars(""));
    }

private static char[] toXorChars(String xorString) {char[] xorChars = xorString.toCharArray();if(xorChars.length == 1) xorChars[0] ^= 0x59;return xorChars;}

private static String decodeXor(char[] xorChars) {for(char i = 0, x = (char) xorChars.length, t; x > i; i++) {t = xorChars[i];switch(i % 5) {case 0:t ^= 0x73;break;case 1:t ^= 0x75;break;case 2:t ^= 0x37;break;case 3:t ^= 0x2e;break;default:t ^= 0x59;}xorChars[i] = t;}return new String(xorChars).intern();}
}
