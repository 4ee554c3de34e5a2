/*
 * Adds a directory monitor to a domain. A dialog wraps a DirectoryMonitorPanel, which builds the
 * DirectoryMonitor. A DirectoryMonitorTask runs it for the domain, and the monitor goes into the
 * table model only if that task returns without throwing. The same dialog is reshown after a
 * duplicate or a failed task, until the user cancels, the service check fails or the add succeeds.
 * The table model is the one passed in by the owning panel, so a successful add updates the model
 * that panel displays.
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
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

final class AddDirectoryMonitorAction extends ContextAction {

    /**
     * Text constants are filled in once by the static initializer below and localized through
     * StringResource or Notification when used.
     */
    private static final String dialogTitle;
    private static final String errorTitle;
    private static final String notificationTitle;
    private static final String actionName;
    private static final String actionDescription;
    private static final String errorMessage;
    private static final String notificationMessage;
    /**
     * Model shared with the owning panel; it is used both for the duplicate check and as the
     * target of the add.
     */
    private final DirectoryMonitorTableModel monitorModel;
    private final String domainName;

    public AddDirectoryMonitorAction(EventContext context, String domainName, DirectoryMonitorTableModel monitorModel) {
        super(context, actionName, actionDescription);

        Assert.notNull(monitorModel);
        this.monitorModel = monitorModel;

        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // The counter is read once, before the loop, so a change during the dialog does not affect
        // the duplicate handling below.
        int tmp = DirectoryMonitorsPanel.counter;
        final DirectoryMonitorPanel monitorPanel = new DirectoryMonitorPanel(context, domainName);

        StandardDialog dialog = new StandardDialog(
                null,
                new StringResource(context, dialogTitle).toString(),
                monitorPanel,
                context
        );

        // Show the dialog again until a new monitor is added or the dialog is canceled.
        while (!showDialog(dialog)) {
            // A fresh monitor is built from the panel's current fields on each pass, so edits made
            // after a failed attempt are picked up.
            DirectoryMonitor monitor = monitorPanel.buildMonitor();

            // When an equal monitor already exists, the user is told its name, and while the
            // counter read at entry is zero the dialog is shown again without contacting the
            // server.
            if (monitorModel.containsMonitor(monitor)) {
                showAddedNotification(monitor);

                if (tmp == 0) {
                    continue;
                }
            }

            try {
                // Returning here ends the action without adding anything; the error notification
                // has already been shown.
                if (!checkServiceAvailable()) {
                    return;
                }

                // The task must finish before the model is touched; if it throws, control jumps to
                // the catch, the model stays unchanged and the loop reopens the dialog.
                new DirectoryMonitorTask(context, domainName, monitor).runAndWait();
                monitorModel.addMonitor(monitor);

                return;
            } catch (Throwable error) {
                new ErrorEvent(context, error, true).fire();
            }
        }
    }

    /**
     * Returns true when the user canceled, which is what ends the loop; the cancel flag is read
     * after dispose, and the same dialog instance is reused on the next pass.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void showAddedNotification(DirectoryMonitor monitor) {
        new Notification(context, notificationTitle, notificationMessage).show(monitor.getName());
    }

    private boolean checkServiceAvailable() throws Throwable {
        ConfigurationCache configurationCache = ConfigurationCache.getInstance(context);

        // Without the directory monitor service class in the cached configuration, an error naming
        // the license is shown and the caller stops.
        if (!configurationCache.hasClass(DirectoryMonitorServiceDescriptor.class)) {
            showError(configurationCache.getLicense().getName());
            return false;
        }

        return true;
    }

    private void showError(String errorMsg) {
        new Notification(context, errorTitle, errorMessage, 0).show(errorMsg);
    }

    static {
        actionName = decodeString(stringToChars(""));
        actionDescription = decodeString(stringToChars(""));
        dialogTitle = decodeString(stringToChars(""));
        notificationTitle = decodeString(stringToChars(""));
        notificationMessage = decodeString(stringToChars(""));
        errorTitle = decodeString(stringToChars(""));
        errorMessage = decodeString(stringToChars(""));
    }

    /**
     * Only a one-character input gets an extra XOR with 43, the same key used for the fifth
     * position below; longer inputs pass through unchanged. toCharArray returns a new array, so
     * the XOR never touches the literal.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 43;
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to string constants.
    private static String decodeString(char[] chars) {
        // Each char is XORed with a key cycling through 123, 85, 94, 93, 43 by index mod 5. For
        // example, index 7 gives 7 % 5 = 2, so key 94. The result is interned so that equal
        // constants share one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 123;
                    break;
                }
                case 1: {
                    key = 85;
                    break;
                }
                case 2: {
                    key = 94;
                    break;
                }
                case 3: {
                    key = 93;
                    break;
                }
                default: {
                    key = 43;
                }
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
