/*
 * Lets the user add a service descriptor to the table. It shows a service dialog, fires a
 * ServicePermissionRequest for the chosen descriptor, and adds the descriptor to the
 * ServiceDescriptorTableModel only when no PermissionException is thrown. On refusal it shows an
 * error notification worded for the descriptor's type and reopens the same dialog. The loop
 * therefore ends only on cancel or on a successful add.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class AddServiceAction extends ContextAction {

	/**
	 * A null table is rejected here. The table's model must be a ServiceDescriptorTableModel, or
	 * actionPerformed fails with a ClassCastException.
	 */
	public AddServiceAction(EventContext context, JTable table) {
		super(context, labels[0], labels[1]);
		Assert.notNull(table);
		this.table = table;
	}

	public void actionPerformed(ActionEvent actionevent) {
		ServiceDescriptorTableModel model = (ServiceDescriptorTableModel) table.getModel();
		ServiceDescriptorDialog dialog = new ServiceDescriptorDialog(context);
		do {
			if (showDialog(dialog)) {
				break;
			}
			ServiceDescriptor descriptor = dialog.getServiceDescriptor();
			// The request is fired before the model is changed. If any handler throws
			// PermissionException, addDescriptor is skipped and the descriptor is never added.
			try {
				ServicePermissionRequest event = new ServicePermissionRequest(context, descriptor, table);
				event.fire();
				model.addDescriptor(descriptor);
				break;
			} catch (PermissionException e) {
				// After the notification the loop goes round again and the dialog is shown once
				// more, so the user can pick a different service or cancel.
				new Notification(context, errorTitle, describeService(descriptor)).show();
			}
		} while (true);
	}

	private boolean showDialog(ServiceDescriptorDialog dialog) {
		dialog.setVisible(true);
		dialog.dispose();
		return dialog.isCanceled();
	}

	/**
	 * Builds the message text for a refused descriptor. FTP and SFTP descriptors get the host-port
	 * message, filled with host and port joined by the literal between them. HTTP and WebDAV get
	 * their own messages, and any other type gets the generic one. The instanceof checks run in
	 * this order, so a subclass of an earlier type takes the earlier branch.
	 */
	private String describeService(ServiceDescriptor descriptor) {
		if (descriptor instanceof FtpServiceDescriptor) {
			FtpServiceDescriptor ftpDescriptor = (FtpServiceDescriptor) descriptor;
			String hostPort = ftpDescriptor.getHost() + "" + ftpDescriptor.getPort();
			return new StringResource(context, hostPortMessage, new Object[] { hostPort }).toString();
		}
		if (descriptor instanceof SftpServiceDescriptor) {
			SftpServiceDescriptor sftpDescriptor = (SftpServiceDescriptor) descriptor;
			String hostPort = sftpDescriptor.getHost() + "" + sftpDescriptor.getPort();
			return new StringResource(context, hostPortMessage, new Object[] { hostPort }).toString();
		}
		if (descriptor instanceof HttpServiceDescriptor) {
			return new StringResource(context, httpMessage).toString();
		}
		if (descriptor instanceof WebDavServiceDescriptor) {
			return new StringResource(context, webDavMessage).toString();
		} else {
			return new StringResource(context, genericMessage).toString();
		}
	}

	private static final String errorTitle = decodeString(stringToChars(""));
	private static final String genericMessage = decodeString(stringToChars(""));
	private static final String webDavMessage = decodeString(stringToChars(""));
	private static final String httpMessage = decodeString(stringToChars(""));
	private static final String hostPortMessage = decodeString(stringToChars(""));
	private static final String[] labels = {decodeString(stringToChars("")), decodeString(stringToChars(""))};
	private final JTable table;

	/**
	 * A one-character input is XORed with 'L' first. decodeString then XORs every character with a
	 * key picked by index modulo 5 and interns the string, which supplies the labels and message
	 * keys above.
	 */
	private static char[] stringToChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 'L';
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			chars[i] ^= (i % 5 == 0 ? 't' : i % 5 == 1 ? '(' : i % 5 == 2 ? '\024' : i % 5 == 3 ? 'b' : 'L');
		}
		return new String(chars).intern();
	}
}
