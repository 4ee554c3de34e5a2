/*
 * Edits the resource descriptor in the selected table row. It first checks that the configuration
 * cache holds ResourceServiceDescriptor, then maps the view row to a model row through the
 * TableSorter and opens a ResourceSelectionDialog filled with that descriptor. Unless the dialog
 * is canceled, it stores the edited descriptor with ResourceDescriptorTask and only then replaces
 * it in ResourceTableModel. Any failure is reported through an ErrorEvent, including a table whose
 * model is not a TableSorter.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JTable;

final class EditResourceAction extends ContextAction {

    private final JTable table;
    private final ResourceTableModel resourceList;
    private final String serviceName;

    public EditResourceAction(EventContext eventContext, String serviceName, JTable table, ResourceTableModel resourceList) {
        // Both texts come from the static strings table. It is filled when the class loads, so it
        // is ready before any constructor runs.
        super(
                eventContext,
                strings[1],
                strings[0]
        );
        Assert.notNull(table);
        this.table = table;

        Assert.notNull(serviceName);
        this.serviceName = serviceName;

        Assert.notNull(resourceList);
        this.resourceList = resourceList;
    }

    public void actionPerformed(ActionEvent e) {

        try {

            if (!checkResourceService()) {

                return;
            }
            int selectedRow = table.getSelectedRow();
            // If no row is selected, the action does nothing.
            if (selectedRow == -1) {

                return;
            }

            // The selected row is a view index, which can differ from the model index once the
            // table is sorted. Without this mapping, another row's descriptor would be edited.
            int modelIndex = ((TableSorter) (table.getModel())).modelIndex(selectedRow);
            ResourceDescriptor descriptor = resourceList.getDescriptor(modelIndex);
            ResourceSelectionDialog dialog = new ResourceSelectionDialog(
                    context,
                    descriptor
            );

            // showDialog returns true when the user canceled, so in that case nothing is saved.
            if (showDialog(dialog)) {

                return;
            }
            ResourceDescriptor result = dialog.getDescriptor();

            ResourceDescriptorTask task = new ResourceDescriptorTask(
                    context,
                    serviceName,
                    result
            );
            // The task runs to completion before the model changes. If it throws, the catch
            // reports the error and the row keeps its old descriptor.
            task.runSynchronously();

            resourceList.replaceDescriptor(modelIndex, result);
        }
        catch (Throwable e1) {

            new ErrorEvent(context, e1, true).fire();
        }
    }

    /**
     * Returns true when the user canceled. isCanceled is read after dispose, so the dialog must
     * keep that flag past disposal.
     */
    private boolean showDialog(ResourceSelectionDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private boolean checkResourceService() throws Throwable {

        ConfigurationCache cache = ConfigurationCache.getInstance(context);

        // When the cache lacks the resource service class, the user sees an error that includes
        // the license name, and the edit stops.
        if (!cache.hasClass(ResourceServiceDescriptor.class)) {

            showError(cache.getLicense().getName());

            return false;
        }
        return true;
    }

    /**
     * The message argument goes to show, and the two static strings fill the notification's other
     * texts.
     */
    private void showError(String message) {
        new Notification(context, strings[3], strings[2], JOptionPane.ERROR_MESSAGE)
                .show(message);
    }

    private static String decodeString(char[] paramArrayOfChar)
    {
        // reverses the rotating XOR applied to string literals
        int i = paramArrayOfChar.length;
        for(int j = 0; j < i; j++)
        {
            paramArrayOfChar[j] = ((char)(paramArrayOfChar[j] ^ "aBMHn".charAt(j % 5)));
        }
        return new String(paramArrayOfChar).intern();
    }

    private static char[] stringToChars(String paramString)
    {
        char[] arrayOfChar = paramString.toCharArray();
        // single-character literals carry an extra XOR
        if (arrayOfChar.length == 1) {
            arrayOfChar[0] = ((char)(arrayOfChar[0] ^ 0x6E));
        }
        return arrayOfChar;
    }

    private static final String[] strings = {
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
    };
}
