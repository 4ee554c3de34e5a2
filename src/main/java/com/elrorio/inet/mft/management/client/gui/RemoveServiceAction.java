/*
 * Removes the selected service from a table whose model is a ServiceDescriptorTableModel, once the
 * user confirms. The confirmation text depends on the descriptor's runtime type. FTP and SFTP
 * share one message formatted with host and port, HTTP and WebDAV each have a fixed message, and
 * any other type gets a generic one. All message keys are static constants computed with
 * stringToChars and decodeString.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class RemoveServiceAction extends ContextAction
{

	private static final String actionName;
	
    private static final String description;
    
    private static final String confirmTitle;
    
    private static final String hostPortMessage;

    private static final String httpMessage;

    /**
     * These two field initializers run in textual order before the static block below. That works
     * because they call only static methods that read no static fields.
     */
    private static final String webDavMessage = decodeString(stringToChars(""));

    private static final String genericMessage = decodeString(stringToChars(""));

    private static final String spareTextA;

    private static final String spareTextB;

    static
    {
        httpMessage = decodeString(stringToChars(""));
        description = decodeString(stringToChars(""));
        spareTextA = decodeString(stringToChars(""));
        confirmTitle = decodeString(stringToChars(""));
        spareTextB = decodeString(stringToChars(""));
        hostPortMessage = decodeString(stringToChars(""));
        actionName = decodeString(stringToChars(""));
    }

    //~ Instance fields

    private JTable table;

    //~ Constructors

    public RemoveServiceAction(EventContext context, JTable table)
    {
        super(context, actionName, description);
        Assert.notNull(table);
        this.table = table;
    }

    //~ Implemented interfaces

    public void actionPerformed(ActionEvent actionEvent)
    {
        // With no selection the action returns without asking anything.
        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1)
        {
            return;
        }
        ServiceDescriptorTableModel model = (ServiceDescriptorTableModel)table.getModel();
        // The same row index is used for the lookup and for removeRow, so the row removed is the
        // one described in the confirmation.
        ServiceDescriptor descriptor = model.getDescriptor(selectedRow);
        if (confirmRemove(descriptor))
        {
            model.removeRow(selectedRow);
        }
    }

    //~ Methods

    private boolean confirmRemove(ServiceDescriptor descriptor)
    {
        Confirmation confirm = new Confirmation(context, confirmTitle, describeService(descriptor));
        // A true result from show is treated as consent to remove the row.
        return confirm.show();
    }

    private String describeService(ServiceDescriptor descriptor)
    {
        // Types are tested in order: FTP, SFTP, HTTP, WebDAV. A descriptor matching none of them,
        // including null, falls through to the generic message.
        if (descriptor instanceof FtpServiceDescriptor)
        {
            FtpServiceDescriptor ftp = (FtpServiceDescriptor)descriptor;
            // The host, the literal and the port are joined into one string, which is passed as
            // the single format argument for hostPortMessage.
            Object[] format = new Object[]
            {
                ftp.getHost() + "" + ftp.getPort()
            };
            return new StringResource(context, hostPortMessage, format).toString();
        }
        if (descriptor instanceof SftpServiceDescriptor)
        {
            SftpServiceDescriptor sftp = (SftpServiceDescriptor)descriptor;
            // SFTP builds the same single-argument format as FTP and uses the same message key.
            Object[] format = {sftp.getHost()+""+sftp.getPort()};
            return new StringResource(context, hostPortMessage,format).toString();
        }
        if (descriptor instanceof HttpServiceDescriptor)
        {
            return new StringResource(context, httpMessage).toString();
        }
        if (descriptor instanceof WebDavServiceDescriptor)
        {
            return new StringResource(context, webDavMessage).toString();
        }
        return new StringResource(context, genericMessage).toString();
    }

	private static char[] stringToChars(String s)
	{
		char[] keyChars = s.toCharArray();
		if(keyChars.length == 1)
		{
			// Only a one-character array has its char XORed with 0x23.
			keyChars[0] ^= 0x23;
		}
		return keyChars;
	}

	private static String decodeString(char[] chars)
	{
		char[] result = chars;
		for(int i = 0, n = result.length; i < n; i++)
		{
			// The XOR value cycles by index mod 5; for example, index 3 selects 106.
			result[i] ^= (i % 5 <= 1 ? i % 5 <= 0 ? 19 : 77 : i % 5 <= 2 ? 23 : i % 5 <= 3 ? 106 : 35);
		}

		return new String(result).intern();
	}
}
