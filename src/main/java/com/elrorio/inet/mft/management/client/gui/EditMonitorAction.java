/*
 * Context action that edits the directory monitor in the selected table row. It first checks the
 * configuration cache for the directory monitor service class; if the class is absent, it shows a
 * notification naming the license and stops. Otherwise it maps the selected view row through the
 * TableSorter to a model row and opens a DirectoryMonitorPanel for that monitor in a
 * StandardDialog. Unless the dialog is cancelled, it runs a DirectoryMonitorTask with the rebuilt
 * monitor, and only then replaces the row in monitorModel. Any failure along the way is reported
 * through an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditMonitorAction extends ContextAction {

    private static final String actionName = decodeString(stringToChars(""));
    private static final String actionDescription = decodeString(stringToChars(""));

    private static final String dialogTitle = decodeString(stringToChars(""));
    private static final String errorTitle = decodeString(stringToChars(""));
    private static final String notificationTitle = decodeString(stringToChars(""));

    private final JTable table;
    private final DirectoryMonitorTableModel monitorModel;
    private final String serviceName;

    public EditMonitorAction(EventContext context, String serviceName, JTable table, DirectoryMonitorTableModel monitorModel) {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(monitorModel);
        this.monitorModel = monitorModel;
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    /**
     * The service check comes first, so without the service class the user gets the notification
     * even when no row is selected.
     */
    public void actionPerformed(ActionEvent e) {
        if (!isServiceAvailable()) {
            return;
        }
        int viewRow = table.getSelectedRow();
        if (viewRow == -1) {
            return;
        }
        // The table's model must be a TableSorter. modelIndex turns a sorted view row into a
        // monitorModel row, so view row 0 may be model row 3.
        TableSorter sorter = (TableSorter) table.getModel();
        int row = sorter.modelIndex(viewRow);
        DirectoryMonitor monitor = monitorModel.getMonitor(row);
        DirectoryMonitorPanel panel = new DirectoryMonitorPanel(context, serviceName, monitor);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), panel, context);
        if (showDialogAndCheckCanceled(dialog)) {
            return;
        }
        // buildMonitor asserts isCorrect again before it builds the monitor.
        DirectoryMonitor newMonitor = panel.buildMonitor();
        try {
            DirectoryMonitorTask task = new DirectoryMonitorTask(context, serviceName, newMonitor);
            task.runAndWait();
            // The model is updated only after runAndWait returns without throwing, so a monitor
            // the task failed to apply never replaces the old row.
            monitorModel.setMonitor(row, newMonitor);
        } catch (Throwable th) {
            new ErrorEvent(context, th, true).fire();
        }

    }

    /**
     * Shows the dialog, disposes it, then reads its cancel flag. A true result aborts the edit.
     */
    private boolean showDialogAndCheckCanceled (StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Returns false in two cases: the service class is missing, after showing a notification, or
     * any exception is thrown, after firing an ErrorEvent.
     */
    private boolean isServiceAvailable() {
        try {
            ConfigurationCache cache = ConfigurationCache.getInstance(context);
            if (cache.hasClass(DirectoryMonitorServiceDescriptor.class)) {
                return true;
            }
            showNotification(cache.getLicense().getName());
            return false;
        } catch (Throwable th) {
            new ErrorEvent(context, th, true).fire();
        }
        return false;
    }

    private void showNotification(String message) {
        new Notification(context, errorTitle, notificationTitle).show(message);
    }

    // Decodes the obfuscated string constants of this class.
    private static char[] stringToChars(String s) {
        char[] c = s.toCharArray();
		if (c.length == 1)
	      c[0] ^= 'p';
    	return c;
  	}

    /**
     * XORs each char in place with one of five fixed values cycling by index modulo 5, and returns
     * the interned String.
     */
    private static String decodeString(char c[]) {
        for (int a = 0, m = c.length; a < m; a++) {
	      int shift = 0;
	      switch (a % 5) {
	        case 0:
	        shift = 52;
	        break;
	        case 1:
	        shift = 50;
	        break;
	        case 2:
	        shift = 38;
	        break;
	        case 3:
	        shift = 58;
	        break;
	        default:
	        shift = 112;
	      }
	      c[a] ^= shift;
	    }
    	return (new String(c)).intern();
  	}

}
