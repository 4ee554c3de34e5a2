/*
 * A Swing table model over an ordered, mutable list of DirectoryMonitor objects, with one row per
 * monitor and nine fixed columns. Every mutator changes the list and then fires a full
 * data-changed event, so attached tables redraw everything rather than single rows. Column headers
 * and the quota cell text come from StringResource lookups through the event context. moveUp and
 * moveDown return the index where the monitor ends up, so callers can keep their selection on it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class DirectoryMonitorTableModel extends AbstractTableModel implements RowList {

    private static final String quotaFormat = decryptString(decodeChars(""));
    private static final String[] columnKeys = new String[]{
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars(""))
    };
    /**
     * Bytes per megabyte. Quota values are divided by it with integer division, so anything under
     * one megabyte shows as 0.
     */
    private static final long MEGABYTE = 1024 * 1024;

    private final EventContext context;
    /**
     * Created once and never replaced. setMonitors copies the array's elements into it, so later
     * changes to that array do not reach the table.
     */
    private final List monitors;

    public DirectoryMonitorTableModel(EventContext context, DirectoryMonitor[] monitors) {
        Assert.notNull(context);
        this.context = context;
        this.monitors = new ArrayList();
        // Fills the list through the same path as later replacements, which fires a change event
        // before any listener is attached.
        setMonitors(monitors);
    }

    public DirectoryMonitor[] getMonitors() {
        // Each call returns a new array.
        return (DirectoryMonitor[]) monitors
                .toArray(new DirectoryMonitor[monitors.size()]);
    }

    public void setMonitors(DirectoryMonitor[] monitors) {
        this.monitors.clear();
        this.monitors.addAll(Arrays.asList(monitors));
        fireTableDataChanged();
    }

    public DirectoryMonitor getMonitor(int row) {
        return (DirectoryMonitor) monitors.get(row);
    }

    public void addMonitor(DirectoryMonitor monitor) {
        // Duplicates are not rejected. Callers can use containsMonitor, which compares with
        // equals, to check first.
        Assert.notNull(monitor);
        monitors.add(monitor);
        fireTableDataChanged();
    }

    public void setMonitor(int row, DirectoryMonitor monitor) {
        Assert.notNull(monitor);
        // row must be within 0 to size-1, or List.set throws IndexOutOfBoundsException.
        monitors.set(row, monitor);
        fireTableDataChanged();
    }

    public void removeMonitor(int row) {
        monitors.remove(row);
        fireTableDataChanged();
    }

    public boolean containsMonitor(DirectoryMonitor monitor) {
        return monitors.contains(monitor);
    }

    public int moveUp(int row) {
        // Example: for row 3 the monitor is removed and reinserted at 2, and 2 is returned. Row 0
        // is returned unchanged and no event fires.
        if (row > 0) {
            int destRow = row - 1;
            monitors.add(destRow, monitors.remove(row));
            fireTableDataChanged();
            return destRow;
        } else {
            return row;
        }
    }

    public int moveDown(int row) {
        // After the removal the list is one shorter, so inserting at row+1 puts the monitor just
        // past its old neighbour. With 5 rows, row 1 becomes 2, and row 4 stays 4 without an
        // event.
        if (row < getRowCount() - 1) {
            int destRow = row + 1;
            monitors.add(destRow, monitors.remove(row));
            fireTableDataChanged();
            return destRow;
        } else {
            return row;
        }
    }

    public int getColumnCount() {
        return columnKeys.length;
    }

    public int getRowCount() {
        return monitors.size();
    }

    public Object getValueAt(int row, int column) {
        DirectoryMonitor monitor = getMonitor(row);
        switch (column) {
            case 0:
                return monitor.getName();
            case 1:
                return monitor.getPathname();
            case 2:
                // Integer division truncates, e.g. a timeout of 2500 is shown as 2.
                return new Long(monitor.getTimeout() / 1000L);
            case 3:
                return formatQuota(monitor);
            case 4:
                return monitor.getOwner();
            case 5:
                return monitor.getMonitorAdding();
            case 6:
                return monitor.getMonitorChanging();
            case 7:
                return monitor.getMonitorDeleting();
            case 8:
                return monitor.getMonitorRecursively();
            // Any column outside 0 to 8 falls through to the exception below.
            default:
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getColumnName(int column) {
        // The header text is looked up again on every call, using the key at that column index.
        return new StringResource(context, columnKeys[column])
                .toString();
    }

    private Object formatQuota(DirectoryMonitor monitor) {
        DirectoryQuota quota = monitor.getQuota();
        // A monitor with no quota gives a null cell.
        if (quota == null) {
            return null;
        }
        // Example: a current value of 5242880 bytes and a limit of 10485760 become 5 and 10, the
        // two arguments of the format resource.
        Long currentValue = new Long(quota.getCurrentValue() / MEGABYTE);
        Long value = new Long(quota.getValue() / MEGABYTE);
        return new StringResource(context, quotaFormat,
                new Object[]{currentValue, value}).toString();
    }

    // First step of decoding an obfuscated string constant
    private static char[] decodeChars(String s) {
        // Only a one-character array is altered, in place, before it goes on to decryptString.
        char[] arr = s.toCharArray();
        if ( arr.length == 1 ){
            arr[0] = (char) (arr[0] ^ 44);
        }
        return arr;
    }

    // XORs each character with a repeating five-value key
    private static String decryptString(char[] arr) {
        // The key slot cycles with i % 5, and each character is replaced in the same array that is
        // then interned as a String.
        for (int i = 0, arrLength = arr.length;i < arrLength;i++){
            int r;
            switch (i % 5) {
                case 0: {
                    r = 78;
                    break;
                }
                case 1: {
                    r = 113;
                    break;
                }
                case 2: {
                    r = 119;
                    break;
                }
                case 3: {
                    r = 5;
                    break;
                }
                default: {
                    r = 44;
                    break;
                }
            }
            arr[i] = (char) (arr[i] ^ r);
        }
        return new String(arr).intern();
    }
}
