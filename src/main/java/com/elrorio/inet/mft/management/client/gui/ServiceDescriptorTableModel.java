/*
 * Swing table model whose rows are ServiceInfo objects built from ServiceDescriptor values. Each
 * descriptor is turned into a row by firing ServiceDescriptorEvent. A HandleException is logged as
 * a warning and that descriptor is dropped, so the table can hold fewer rows than descriptors
 * supplied. The four columns show name, display name, host name and directory, with headers looked
 * up as string resources. Every change calls fireTableDataChanged, so views redraw the whole table
 * instead of single rows.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

final class ServiceDescriptorTableModel extends AbstractTableModel {

    private final EventContext context;
    private final String[] columnNames;
    private final List rows;
    private final Logger logger;

    public ServiceDescriptorTableModel(EventContext context, ServiceDescriptor[] descriptors) {
        boolean skipLoops = ServiceDescriptorEvent.enabled;
        // The context is checked first because the header lookups below and every later
        // ServiceDescriptorEvent need it.
        Assert.notNull(context);
        this.context = context;
        columnNames = new String[columnKeys.length];
        int i=0;
        while (i < columnNames.length) {
            columnNames[i] = new StringResource(this.context, columnKeys[i]).toString();
            ++i;
            if (skipLoops) {
                break;
            }
        }
        rows = new ArrayList();
        logger = Logger.getLogger(messages[2]);
        // Loading runs last because it needs both rows and logger to exist.
        loadDescriptors(descriptors);
    }

    /**
     * Returns a new array in row order; the ServiceInfo objects themselves are the ones held by
     * the model.
     */
    public ServiceInfo[] getItems() {
        ServiceInfo[] items = (ServiceInfo[])rows.toArray(new ServiceInfo[rows.size()]);
        return items;
    }

    public ServiceDescriptor[] getDescriptors() {
        boolean skipLoops = ServiceDescriptorEvent.enabled;
        ServiceDescriptor[] descriptors = new ServiceDescriptor[rows.size()];
        int i = 0;
        while (i < rows.size()) {
            descriptors[i] = ((ServiceInfo)rows.get(i)).getDescriptor();
            ++i;
            if (skipLoops) {
                break;
            }
        }
        return descriptors;
    }

    /**
     * The old rows are cleared first, so a failed descriptor leaves a gap that shifts the indices.
     * For example, with three descriptors where the middle one is not handled, the table has two
     * rows, and row 1 maps to the third descriptor. A null array throws NullPointerException.
     */
    public void loadDescriptors(ServiceDescriptor[] descriptors) {
        boolean skipLoops = ServiceDescriptorEvent.enabled;
        rows.clear();
        int i=0;
        while (i < descriptors.length) {
            ServiceDescriptor descriptor = descriptors[i];
            try {
                ServiceInfo info = new ServiceDescriptorEvent(this.context, descriptor).fire().getServiceInfo();
                rows.add(info);
            } catch (HandleException ignore) {
                logger.log(Level.WARNING, messages[1] + descriptor + messages[0]);
            }
            ++i;
            if (skipLoops) {
                break;
            }
        }
        fireTableDataChanged();
    }

    /**
     * The row must be in range; otherwise ArrayList throws IndexOutOfBoundsException.
     */
    public ServiceDescriptor getDescriptor(int row) {
        return ((ServiceInfo)rows.get(row)).getDescriptor();
    }

    /**
     * On a HandleException the table is left unchanged, no change event fires and the caller gets
     * no error.
     */
    public void addDescriptor(ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        try {
            ServiceInfo info = new ServiceDescriptorEvent(this.context, descriptor).fire().getServiceInfo();
            rows.add(info);
            fireTableDataChanged();
        } catch (HandleException ignore) {
            logger.log(Level.WARNING, messages[1] + descriptor + messages[0]);
        }
    }

    /**
     * Replaces the row in place; the row index must already exist, and a conversion failure leaves
     * the old row untouched.
     */
    public void setDescriptor(int row, ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        try {
            ServiceInfo info = new ServiceDescriptorEvent(this.context, descriptor).fire().getServiceInfo();
            rows.set(row, info);
            fireTableDataChanged();
        } catch (HandleException ignore) {
            logger.log(Level.WARNING, messages[1] + descriptor + messages[0]);
        }
    }

    public void removeRow(int row) {
        rows.remove(row);
        fireTableDataChanged();
    }

    /**
     * Scans the rows in order and compares with the stored descriptor's equals, so matching
     * follows ServiceDescriptor's equality rather than identity.
     */
    public boolean containsDescriptor(ServiceDescriptor descriptor) {
        boolean skipLoops = ServiceDescriptorEvent.enabled;
        int i=0;
        while (i < rows.size()) {
            ServiceDescriptor info = ((ServiceInfo)rows.get(i)).getDescriptor();
            if (info.equals(descriptor)) {
                return true;
            }
            ++i;
            if (skipLoops) {
                break;
            }
        }
        return false;
    }

    /**
     * The row argument is not used to pick a table row. It is passed on to hasPermissionAt while
     * the rows are scanned in order, and the result is true at the first ServiceInfo that reports
     * a permission for domainName at that position.
     */
    public boolean matchesRow(String domainName, int row) {
        boolean skipLoops = ServiceDescriptorEvent.enabled;
        int i=0;
        while (i < rows.size()) {
            ServiceInfo info = (ServiceInfo) rows.get(i);
            if (info.hasPermissionAt(domainName, row)) {
                return true;
            }
            ++i;
            if (skipLoops) {
                break;
            }
        }
        return false;
    }

    /**
     * The post-decrement removes at the old index and inserts one slot higher. For example, index
     * 2 moves to 1 and the method returns 1; index 0 is returned unchanged with no event.
     */
    public int moveUp(int index) {
        if (index > 0) {
            rows.add(index - 1, rows.remove(index--));
            fireTableDataChanged();
        }
        return index;
    }

    /**
     * For example, with 4 rows, index 1 moves to 2 and the method returns 2; the last index, 3, is
     * returned unchanged.
     */
    public int moveDown(int index) {
        if (index < getRowCount() - 1) {
            rows.add(index + 1, rows.remove(index++));
            fireTableDataChanged();
        }
        return index;
    }

    /**
     * The header count comes from columnKeys and has to stay equal to the four cases handled in
     * getValueAt.
     */
    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return rows.size();
    }

    /**
     * Any column outside 0 to 3 throws IndexOutOfBoundsException.
     */
    public Object getValueAt(int row, int column) {
        ServiceInfo service = (ServiceInfo)rows.get(row);
        switch (column) {
            case 0:
                return service.getName();
            case 1:
                return service.getDisplayName();
            case 2:
                return service.getHostName();
            case 3:
                return service.getDirectory();
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    private static final String[] columnKeys;
    private static final String[] messages;

    static {
        columnKeys = new String[]{ decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")) };
        messages = new String[]{ decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")) };
    }

private static char[] decodeChars(String value) {char[] chars = value.toCharArray();if(chars.length == 1) chars[0] ^= 0x33;return chars;}

private static String decode(char[] value) {for(char i = 0, x = (char) value.length, t; x > i; i++) {t = value[i];switch(i % 5) {case 0:t ^= 0x17;break;case 1:t ^= 0x7c;break;case 2:t ^= 0xb;break;case 3:t ^= 0x73;break;default:t ^= 0x33;}value[i] = t;}return new String(value).intern();}
}
