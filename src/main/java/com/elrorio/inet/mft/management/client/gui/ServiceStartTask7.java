/*
 * Long-running management task that wraps a GetLog for one named service with a delay.
 * startAndWait starts the task and rethrows any failure, and getTitle returns the log text that
 * GetLog holds.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GetLog;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceStartTask7 extends ManagementLongTask {

   
    private static final String taskNameKey = decodeXor(toXorChars(""));

    public ServiceStartTask7(final EventContext context, final String serviceName, final int delay) {
        // The task's display name is the localized resource for taskNameKey.
        super(context, new StringResource(context, taskNameKey).toString(), new GetLog(context, serviceName, delay));
    }

    public String getTitle() {
        // Casts the inherited task field back to GetLog, which the constructor always supplies.
        return ((GetLog) task).getLog();
    }

    /**
     * assertSuccess is called right after start and may throw the task's failure. The method
     * returns this for chaining.
     */
    public ServiceStartTask7 startAndWait() throws Throwable {
        start();
        assertSuccess();
        return this;
    }

    /**
     * Converts the argument to a char array, XOR-ing the only character when the string has length
     * one.
     */
    private static char[] toXorChars(String hex) {
    	final char[] chars = hex.toCharArray();
    	if (chars.length == 1) {
    		chars[0] = (char)(chars[0] ^ 102);
    	}
    	return chars;
    }
    
    /**
     * XORs each character in place with a key chosen by its index modulo 5, then returns the
     * interned string.
     */
    private static String decodeXor(char[] chars) {
    	for (int i = 0; i < chars.length; i++) {
    		chars[i] = (char) (chars[i] ^ ((i % 5 == 0) ? 90 : ((i % 5 == 1) ? 10 : ((i % 5 == 2) ? 87 : ((i % 5 == 3) ? 45 : 102)))));
    	}
    	return new String(chars).intern();
    }
    
}
