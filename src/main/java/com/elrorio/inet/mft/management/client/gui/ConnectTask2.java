/*
 * Wraps a DeleteMonitorTask for the given domain and monitor names in a management long task, with
 * a title taken from a string resource. execute16 starts the task and then calls assertSuccess, so
 * a failure reaches the caller as a thrown Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DeleteMonitorTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ConnectTask2 extends ManagementLongTask {

	public ConnectTask2(EventContext context, String domainName, String monitorName) {
		super(context, new StringResource(context, titleKey14).toString(), new DeleteMonitorTask(context,
			domainName, monitorName));
	}

	public void execute16() throws Throwable {
		start();
		assertSuccess();
	}

	private static final String titleKey14 = decodeXor(toXorChars(""));

	/**
	 * A single-character input is XORed with 'p', then decodeXor XORs every character with a key
	 * selected by index modulo 5 to produce the interned title key.
	 */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 'p';
		}
		return chars;
	}

	private static String decodeXor(char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			chars[i] ^= (i % 5 == 0 ? ':' : i % 5 == 1 ? '9' : i % 5 == 2 ? '2' : i % 5 == 3 ? 'Y' : 'p');
		}
		return new String(chars).intern();
	}
}
