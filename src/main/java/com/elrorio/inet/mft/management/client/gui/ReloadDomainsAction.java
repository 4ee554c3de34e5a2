/*
 * Reloads the domain list shown in the MainFrame. It starts a QuitTask, posts a status message,
 * clears the window's domains and checks the connection, exiting the process if that check fails.
 * It then gets the ConfigurationCache and KeystoreContext instances, loads the domains with a
 * DomainListTask, sorts them, adds each to the window and posts a final status. On any Throwable
 * it fires an ErrorEvent and starts another QuitTask.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.containers.StatusEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;

final class ReloadDomainsAction
	extends ContextAction {

	public ReloadDomainsAction(MainFrame window) {
		super(window.getContext(), i18n, i18n1);
		
		setAccelerator(KeyEvent.VK_C, 0xa);
		
		Assert.notNull(window);
		
		this.window = window;
	}

	public void actionPerformed(ActionEvent e) {
		int loopFlag = MainFrame.loopFlag;
		(new QuitTask(context)).startTask();
		(new StatusEvent(context, (new StringResource(context, i18n2)).toString())).fire();
		window.removeAllDomains();

		if (!(new ConnectionCheckTask(context)).connect())
			exitApplication();
		
		try {
			// Both getInstance results are discarded; the calls run only for their effect before
			// the domains are listed.
			ConfigurationCache.getInstance(context);
			KeystoreContext.getInstance(context);
			DomainDescriptor domains[] = (new DomainListTask(context)).startAndCheck().getDomains();
			// Sorting relies on DomainDescriptor's natural ordering, and the window receives the
			// domains in that order.
			Arrays.sort(domains);
			for (int i = 0; i < domains.length; i++) {
				window.addDomain(domains[i]);
				if (loopFlag != 0)
					break;
			}

			(new StatusEvent(context, (new StringResource(context, i18n0)).toString())).fire();
			// The return skips the trailing QuitTask, so that task runs only after a failure.
			return;
		} catch (Throwable ex) {
			(new ErrorEvent(context, ex, true)).fire();
		}
		(new QuitTask(context)).startTask();
	}

	private void exitApplication() {
		Notification notification = new Notification(context, i18n3, i18n4);
		notification.show();
		// The process exits with status 0 once the notification has been shown.
		System.exit(0);
	}

	private final MainFrame window;

	private static final String i18n = decodeString(stringToChars(""));

	private static final String i18n0 = decodeString(stringToChars(""));

	private static final String i18n1 = decodeString(stringToChars(""));

	private static final String i18n2 = decodeString(stringToChars(""));

	private static final String i18n3 = decodeString(stringToChars(""));

	private static final String i18n4 = decodeString(stringToChars(""));

	private static final String i18n5 = decodeString(stringToChars(""));

	private static char[] stringToChars(String s) {
		char[] ac = s.toCharArray();

		if (ac.length == 1) {
			ac[0] ^= 0x70;
		}

		return ac;
	}

	private static String decodeString(char[] ac) {
		int i = 0;
		for (int j = ac.length; j > i; i++) {
			// Each char is XORed in place with one of five values chosen by its position modulo 5,
			// and the string is interned.
			ac[i] ^= (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 112 : 70 : 73 : 70 : 16);
		}
		return (new String(ac)).intern();
	}
}
