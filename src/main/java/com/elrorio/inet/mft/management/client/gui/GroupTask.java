/*
 * Long-running management task that wraps a StoreGroupTask for one group of the named resource and
 * is labelled through a StringResource.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StoreGroupTask;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class GroupTask
	extends ManagementLongTask {

	public GroupTask(EventContext context, String resourceName, Group group) {
		super(context, new StringResource(context, i18n2).toString(), new StoreGroupTask(context, resourceName, group));
	}

	public void storeGroup()
		throws
		Throwable {
		// storeGroup runs start and then assertSuccess, and is declared to throw Throwable, which
		// EditGroupAction catches and reports.
		start();

		assertSuccess();
	}

	private static final String i18n2 = decodeXor(toXorChars(""));

	private static char[] toXorChars(String s) {
		char[] ac = s.toCharArray();

		if (ac.length == 1) {
			ac[0] ^= 0x5b;
		}

		return ac;
	}

	private static String decodeXor(char[] ac) {
		int i = 0;
		for (int j = ac.length; j > i; i++) {
			ac[i] ^= (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 91 : 101 : 35 : 89 : 115);
		}
		return (new String(ac)).intern();
	}
}
