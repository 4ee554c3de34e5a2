/*
 * Deletes the resource chosen in a sorted table after the user confirms, first on the target host
 * and then from the local table model. The selected view row is mapped through the sorter to a
 * model index. That one index is used both to read the descriptor and to remove it, so the two
 * always refer to the same row. A failure on the host is reported and leaves the row in place.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteResourceAction extends ContextAction {
    private final JTable table;
    private final ResourceTableModel resources;
    private final String target;
    /**
     * Keys 1 and 0 name and describe the action; keys 2 and 3 feed the confirmation prompt.
     */
    private static final String[] resourceKeys = {
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))};

    public DeleteResourceAction(EventContext context, String target, JTable table, ResourceTableModel resources) {
        super(context, resourceKeys[1], resourceKeys[0]);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(target);
        this.target = target;
        Assert.notNull(resources);
        this.resources = resources;
    }

    public void actionPerformed(ActionEvent event) {
        // -1 means no row is selected, in which case the click does nothing.
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }
        // The table's model must be a TableSorter or this cast throws. Once the user sorts, the
        // view row can differ from the model row, so the sorter converts it.
        int modelIndex = ((TableSorter) table.getModel()).modelIndex(row);
        ResourceDescriptor resource = resources.getDescriptor(modelIndex);
        if (!confirmDelete(resource)) {
            return;
        }
        try {
            // removeDescriptor is reached only if runAndWait returns without throwing, so a failed
            // deletion keeps the row visible.
            new HostTask(context, target, resource.getName()).runAndWait();
            resources.removeDescriptor(modelIndex);
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    private boolean confirmDelete(ResourceDescriptor descriptor) {
        return new Confirmation(context, resourceKeys[2], resourceKeys[3]).show(descriptor);
    }

    private static char[] stringToChars(String text) {
        char[] chars = text.toCharArray();
        // A one-character string is XORed here with 119 and then with 65 at position 0 in
        // decodeString.
        if (chars.length == 1) {
            chars[0] ^= 119;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value key
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] current = result;
            int index = i;
            char ch = current[index];
            int mask;
            // Position 8 gives 8 % 5 = 3, so that character is XORed with 78.
            switch (i % 5) {
                case 0:
                    mask = 65;
                    break;
                case 1:
                    mask = 13;
                    break;
                case 2:
                    mask = 101;
                    break;
                case 3:
                    mask = 78;
                    break;
                default:
                    mask = 119;
            }
            current[index] = (char) (ch ^ mask);
        }
        return new String(result).intern();
    }
}
