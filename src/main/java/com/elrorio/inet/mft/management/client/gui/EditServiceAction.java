/*
 * Edits the service descriptor in the table's selected row through a ServiceDescriptorDialog and
 * stores the result with model.setDescriptor. The dialog loops until the user cancels, leaves the
 * descriptor equal to the old one, or enters one the model does not contain. Each duplicate shows
 * a notification and reopens the dialog.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditServiceAction extends ContextAction {

    /**
     * The first two labels go to ContextAction; the last two are the title and message of the
     * duplicate warning.
     */
    private static final String name = decodeString(stringToChars(""));

    private static final String description = decodeString(stringToChars(""));

    private static final String warningTitle = decodeString(stringToChars(""));

    private static final String warningMessage = decodeString(stringToChars(""));

    private final JTable table;

    public EditServiceAction(EventContext context, JTable table) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        // With no selected row the action does nothing.
        if (row == -1) {
            return;
        }
        ServiceDescriptorTableModel model = (ServiceDescriptorTableModel) table.getModel();
        ServiceDescriptor oldDescriptor = model.getDescriptor(row);
        ServiceDescriptorDialog dialog = new ServiceDescriptorDialog(context, oldDescriptor);
        ServiceDescriptor newDescriptor;
        do {
            if (showEditorDialog(dialog)) {
                return;
            }
            newDescriptor = dialog.getServiceDescriptor();
            // Equality with the old descriptor must win over containsDescriptor, since the old
            // descriptor is still present in the model and would be reported as a conflict.
            if(oldDescriptor.equals(newDescriptor)){
                break;
            }
            if (!model.containsDescriptor(newDescriptor)) {
                break;
            }
            // Warns, then the while (true) loop reshows the same dialog so the user can change the
            // entry or cancel.
            notifyInUse(newDescriptor);
        } while (true);

        model.setDescriptor(row, newDescriptor);
    }

    /**
     * The dialog is shown, then disposed, and only then asked whether it was canceled. A true
     * result makes actionPerformed return without touching the model.
     */
    private boolean showEditorDialog(ServiceDescriptorDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * The conflicting descriptor itself is passed to show, which receives it as its argument.
     */
    private void notifyInUse(ServiceDescriptor descriptor) {
        new Notification(context, warningTitle, warningMessage).show(descriptor);
    }


    private static char[] stringToChars(String str){
    	final char[] chs = str.toCharArray();
    	// Only inputs of length 1 get this extra XOR with 0x73; longer inputs pass through
    	// unchanged.
    	if (chs.length == 1) {
            chs[0] = (char) (chs[0] ^ 0x73);
        }
        return chs;
    }

    private static String decodeString(char[] chs){
    	for (int i = 0, len = chs.length; i < len; i++) {
            // The key cycles through five values by index modulo 5. Index 5 wraps back to 0x1a,
            // and index 9 uses 0x73.
            chs[i] = (char) (chs[i] ^ ((i % 5) == 0 ? 0x1a : (i % 5) == 1 ? 0x5f : (i % 5) == 2 ? 0x1d : (i % 5) == 3 ? 0x57 : 0x73));
        }
        return new String(chs).intern();
    }

}
