/*
 * Connects to the resource in the selected table row. The view row is mapped through the table's
 * TableSorter, the descriptor is fetched from the model, and FTP or SFTP descriptors that use
 * credentials first prompt for a username and password. A ResourceLoadDialog then loads the
 * resource and a notification follows; any Throwable from loading or notifying is fired as an
 * ErrorEvent. Cancelling the credential prompt returns without loading.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class ConnectResourceAction extends ContextAction {

    private final JTable table;
    private final ResourceTableModel resources;

    private static final String[] labels = {
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
    };

    public ConnectResourceAction(EventContext context, JTable table, ResourceTableModel resources) {
        // labels[2] and labels[3] go to ContextAction as the action's display texts.
        super(context, labels[2], labels[3]);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(resources);
        this.resources = resources;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        int oldIndex = table.getSelectedRow();
        // With no selected row there is nothing to connect.
        if (oldIndex == -1) {
            return;
        }

        // The cast requires the table's model to be a TableSorter; any other model type throws
        // ClassCastException.
        int modelIndex = ((TableSorter) table.getModel()).modelIndex(oldIndex);
        ResourceDescriptor descriptor = resources.getDescriptor(modelIndex);

        // Other descriptor types, and FTP or SFTP descriptors without credentials, go straight to
        // loading.
        if (descriptor instanceof FtpResourceDescriptor) {
            FtpResourceDescriptor desc = (FtpResourceDescriptor) descriptor;
            if (desc.getUsingCredentials()) {
                if (!promptFtpCredentials(desc)) {
                    return;
                }
            }
        }
        else if (descriptor instanceof SftpResourceDescriptor) {
            SftpResourceDescriptor desc = (SftpResourceDescriptor) descriptor;
            if (desc.getUsingCredentials()) {
                if (!promptSftpCredentials(desc)) {
                    return;
                }
            }
        }

        try {
            // The notification is shown only if execute3 returns without throwing.
            new ResourceLoadDialog(context, descriptor).execute3();
            new Notification(context, labels[1], labels[0], 1).show();
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    /**
     * Returns false when the dialog was cancelled, leaving the descriptor untouched, and true
     * after the entered values have been set on it.
     */
    private boolean promptFtpCredentials(FtpResourceDescriptor desc) {
        ExportDialog cd = new ExportDialog(context);
        if (showCredentialsDialog(cd)) {
            return false;
        }

        // The dialog's file-name value becomes the username and its folder value becomes the
        // password.
        desc.setUsername(cd.getFileName());
        desc.setPassword(cd.getFolder());

        return true;
    }

    private boolean promptSftpCredentials(SftpResourceDescriptor desc) {
        ExportDialog cd = new ExportDialog(context);
        if (showCredentialsDialog(cd)) {
            return false;
        }

        desc.setUsername(cd.getFileName());
        desc.setPassword(cd.getFolder());

        return true;
    }

    // Shows the dialog modally and reports whether it was canceled.
    private boolean showCredentialsDialog(ExportDialog cd) {
        // isCanceled is read after dispose, so the dialog's canceled state must still be readable
        // once it has been disposed.
        cd.setVisible(true);
        cd.dispose();

        return cd.isCanceled();
    }

    private static char[] stringToChars(String s) {
        char[] bytes = s.toCharArray();
        if (bytes.length == 1) {
            bytes[0] ^= 'Y';
        }
        return bytes;
    }

    /**
     * XORs each character in place with a repeating five-character key (index i % 5) and returns
     * the interned string.
     */
    private static String decodeString(char[] bytes) {
        char[] charArray;
        for(int length = (charArray = bytes).length, i = 0; i < length; ++i) {
            char aByte;
            bytes[i] = (char) ((aByte = charArray[i]) ^ "9\\e\023Y".charAt(i % 5));
        }
        return new String(bytes).intern();
    }

}
