/*
 * Holds the rows of a Swing table of resource descriptors. Each descriptor is turned into a
 * ResourceInfo by dispatching a ResourceEvent, and six columns show its name, host, port text,
 * type, user name and remark. Bulk set, add and replace skip descriptors no handler resolves and
 * log a warning instead of failing. Every change fires a full data-changed notification. Column
 * headers are localized once in the constructor from decoded keys.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

final class ResourceTableModel extends AbstractTableModel {

    /**
     * Six header keys; their order must match the cases 0 to 5 in getValueAt.
     */
    private static final String[] columnKeys = {
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars("")),
            decryptString(prepareChars(""))
    };
    private final EventContext context;
    /**
     * Localized once at construction and not refreshed afterwards.
     */
    private final String[] columnNames;
    /**
     * Holds ResourceInfo objects in table row order; descriptors are read back from them.
     */
    private final List items;
    private final Logger logger;
    /**
     * strings[2] names the logger, and strings[1] and strings[0] surround the descriptor in each
     * warning.
     */
    private static final String[] strings = {
      decryptString(prepareChars("")),
      decryptString(prepareChars("")),
      decryptString(prepareChars(""))
    };

    public ResourceTableModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        columnNames = new String[columnKeys.length];
        for (int i = 0; i < columnNames.length; i++) {
            // Each header key is resolved through StringResource against the model's context.
            columnNames[i] = new StringResource(this.context, columnKeys[i]).toString();
        }
        items = new ArrayList();
        logger = Logger.getLogger(strings[2]);
    }

    public ResourceDescriptor[] getDescriptors() {
        // Builds a new array each call, in current row order, so callers cannot change the rows
        // through it.
        ResourceDescriptor[] result = new ResourceDescriptor[items.size()];
        for (int i = 0, m = items.size(); i < m; i++) {
            result[i] = ((ResourceInfo) items.get(i)).getDescriptor();
        }
        return result;
    }

    public void setDescriptors(ResourceDescriptor[] descriptors) {
        // The old rows are cleared first, so they are gone even when every new descriptor fails to
        // resolve.
        items.clear();
        for (int i = 0; i < descriptors.length; i++) {
            ResourceDescriptor descriptor = descriptors[i];
            try {
                ResourceEvent event = new ResourceEvent(context, descriptor);
                ResourceInfo info = event.dispatch().getResult();
                items.add(info);
            } catch (HandleException e) {
                // A descriptor that fails is only logged and skipped; the rest still load, so the
                // row count can be below descriptors.length.
                logger.log(Level.WARNING, strings[1] + descriptor + strings[0]);
            }
        }
        // One notification after the whole batch rather than one per row.
        fireTableDataChanged();
    }

    public ResourceDescriptor getDescriptor(int index) {
        // An index outside the current rows throws IndexOutOfBoundsException from the list.
        return ((ResourceInfo) items.get(index)).getDescriptor();
    }

    public void addDescriptor(ResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        try {
            ResourceEvent event = new ResourceEvent(context, descriptor);
            ResourceInfo info = event.dispatch().getResult();
            items.add(info);
            fireTableDataChanged();
        } catch (HandleException e) {
            // On failure the list is unchanged and no table event fires.
            logger.log(Level.WARNING, strings[1] + descriptor + strings[0]);
        }
    }

    public void replaceDescriptor(int index, ResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        try {
            ResourceEvent event = new ResourceEvent(context, descriptor);
            ResourceInfo info = event.dispatch().getResult();
            // The new info replaces the row in place; if resolving throws, the old row stays.
            items.set(index, info);
            fireTableDataChanged();
        } catch (HandleException e) {
            logger.log(Level.WARNING, strings[1] + descriptor + strings[0]);
        }
    }

    public void removeDescriptor(int index) {
        items.remove(index);
        fireTableDataChanged();
    }

    public boolean containsDescriptor(ResourceDescriptor descriptor) {
        for (int i = 0, m = items.size(); i < m; i++) {
            // Matches by descriptor name only, so two different descriptors with the same name
            // count as duplicates.
            if (((ResourceInfo) items.get(i)).getDescriptor().getName().equals(descriptor.getName())) {
                return true;
            }
        }
        return false;
    }

    public int moveUp(int row) {
        if (row > 0) {
            // remove uses the old row and then decrements it; for row 3 the item goes to index 2
            // and 2 is returned, while row 0 returns 0 unchanged.
            items.add(row - 1, items.remove(row--));
            fireTableDataChanged();
        }
        return row;
    }

    public int moveDown(int row) {
        // The last row cannot move; for row 2 of 5 the item goes to index 3 and 3 is returned so
        // the caller can reselect it.
        if (row < getRowCount() - 1) {
            items.add(row + 1, items.remove(row++));
            fireTableDataChanged();
        }
        return row;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return items.size();
    }

    public Object getValueAt(int row, int column) {
        ResourceInfo info = (ResourceInfo) items.get(row);
        switch (column) {
            case 0:
                return info.getName();
            case 1:
                return info.getHost();
            case 2:
                return info.getPortText();
            case 3:
                return info.getType();
            case 4:
                return info.getUsername();
            case 5:
                return info.getRemark();
            default:
                // Any column outside 0 to 5 throws.
                throw new IndexOutOfBoundsException();
        }
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }
    /**
     * Prepare encrypted data. A single char is XORed with the key, longer input is returned as is
     */
    private static char[] prepareChars(String in) {
        char[] chars = in.toCharArray();
        // Only a one-character input is XORed first with a fixed value.
        if (chars.length == 1) {
            chars[0] = ((char) (chars[0] ^ 0x3e));
        }
        return chars;
    }

    /**
     * Decrypt crypted data. Result will be interned automatically
     *
     * @param data data to be decrypted
     *
     * @return interned string object.
     */
    private static String decryptString(char[] data) {
        char[] res = data;
        for (int i = 0, len = res.length; i < len; i++) {
            // The key cycles through five values by position mod 5; position 6, for example, uses
            // 70.
            int xor = i % 5;
            switch (xor) {
                case 0:
                    xor = 73;
                    break;
                case 1:
                    xor = 70;
                    break;
                case 2:
                    xor = 43;
                    break;
                case 3:
                    xor = 22;
                    break;
                default:
                    xor = 62;
                    break;
            }
            char ch = res[i];
            res[i] = ((char) (ch ^ xor));
        }
        return new String(res).intern();
    }
}
