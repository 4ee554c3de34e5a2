/*
 * Deploys the configuration edited in a DomainConfigurationPanel. After the panel's input is
 * valid, checkDescriptors confirms that the ConfigurationCache knows each service descriptor's
 * class, and warns with the license name if not. A ServiceRestartGuard must then report ready. A
 * ServiceConfigurationTask sends the descriptors and configurations, the panel applies its
 * changes, and the guard restarts the service. Any Throwable on this path is reported through an
 * ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class DeployAction
	extends ContextAction {

	public DeployAction(EventContext context, DomainConfigurationPanel controller) {
		super(context, resources[3], resources[2]);
		
		Assert.notNull(controller);
		
		this.controller = controller;
	}

	public void actionPerformed(ActionEvent e) {
		if (!controller.isInputValid())
			return;
		
		try {
			if (!checkDescriptors())
				return;

			ServiceRestartGuard guard = new ServiceRestartGuard(context, controller.getName());
			if (!guard.isReady())
				return;

			ServiceDescriptor descriptors[] = controller.getServiceDescriptors();
			Configuration configurations[] = controller.getConfigurations();
			// If the task throws, control jumps to the catch, so the panel's changes are not
			// applied and the service is not restarted.
			new ServiceConfigurationTask(context, controller.getName(), descriptors, configurations).execute8();
			controller.applyChanges2();
			guard.restartService();
		} catch (Throwable ex) {
			(new ErrorEvent(context, ex, true)).fire();
		}
	}

	private boolean checkDescriptors()
		throws
		Throwable {
		boolean shortCircuit = DescriptorFlags.shortCircuit;
		ConfigurationCache cache = ConfigurationCache.getInstance(context);
		ServiceDescriptor dds[] = controller.getServiceDescriptors();

		int i = 0;
		for (int j = dds.length; i < j; i++) {
			ServiceDescriptor descriptor = dds[i];
			// The first descriptor whose class the cache lacks stops the deploy, and the user sees
			// that descriptor's name with the cache license's name.
			if (!cache.hasClass(descriptor.getClass())) {
				showNotification(descriptor.toString(), cache.getLicense().getName());
				return false;
			}
			if (shortCircuit)
				break;
		}

		return true;
	}

	private void showNotification(String descriptorName, String license) {
		(new Notification(context, resources[1], resources[0], 0)).show(new Object[] {descriptorName, license});
	}

	private final DomainConfigurationPanel controller;

	/**
	 * Four label keys, decoded at class load: indexes 3 and 2 label the action, and indexes 1 and
	 * 0 the notification.
	 */
	private static final String resources[] = {
			decodeString(stringToChars("")),
			decodeString(stringToChars("")),
			decodeString(stringToChars("")),
			decodeString(stringToChars(""))
	};

	private static char[] stringToChars(String s) {
		char[] ac = s.toCharArray();

		if (ac.length == 1) {
			ac[0] ^= 0x53;
		}

		return ac;
	}

	/**
	 * Each char is XORed in place with one of five values chosen by its position modulo 5, and the
	 * string is interned.
	 */
	private static String decodeString(char[] ac) {
		int i = 0;
		for (int j = ac.length; j > i; i++) {
			ac[i] ^= (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 83 : 84 : 47 : 44 : 15);
		}
		return (new String(ac)).intern();
	}
}
