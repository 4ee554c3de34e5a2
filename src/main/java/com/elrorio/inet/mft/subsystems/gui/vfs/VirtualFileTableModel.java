/*
 * Swing table model over an ordered, mutable list of VirtualFileDescriptor rows with three
 * columns. The columns show the path with a trailing separator, a type-dependent details string,
 * and the access permissions formatted by AccessPermissionsFormat. Every mutating method calls
 * fireTableDataChanged, so any attached JTable redraws all rows rather than tracking single
 * inserts or moves. Column headers are looked up in a resource bundle by column index.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public final class VirtualFileTableModel extends AbstractTableModel {

    /**
     * Instance initializers run after the static table below is built, so entry 2 is ready here
     * even though it is declared later.
     */
    private final Resources resources = new Resources(encodedStrings[2]);
    /**
     * Row index in the table equals the index in this list.
     */
    private final List<VirtualFileDescriptor> files;
    private static final AccessPermissionsFormat FORMAT = new AccessPermissionsFormat();
    private static final String[] encodedStrings = {
            xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars(""))    };

    public VirtualFileTableModel() {
        files = CollectionTools.newList();
    }

    /**
     * Copies the references into a new array, so later changes to the model do not change the
     * returned array, and the reverse.
     */
    public VirtualFileDescriptor[] get() {
        return files.toArray(new VirtualFileDescriptor[files.size()]);
    }

    /**
     * Replaces every row with the given descriptors, in the given order.
     */
    public void set(VirtualFileDescriptor[] descriptors) {
        files.clear();
        files.addAll(CollectionTools.list(descriptors));
        fireTableDataChanged();
    }

    public VirtualFileDescriptor get(int i) {
        return files.get(i);
    }

    public void add(VirtualFileDescriptor descriptor) {
        files.add(descriptor);
        fireTableDataChanged();
    }

    /**
     * Overwrites row i in place and keeps its position.
     */
    public void set(VirtualFileDescriptor descriptor, int i) {
        files.set(i, descriptor);
        fireTableDataChanged();
    }

    public void remove(int i) {
        files.remove(i);
        fireTableDataChanged();
    }

    /**
     * Removes row i and reinserts it one place higher, then returns its new index. For example,
     * i=3 ends at 2 and returns 2. When i is 0 or negative, nothing changes, no event fires, and i
     * comes back as is.
     */
    public int moveUp(int i) {
        if (i > 0) {
            int j;
            files.add(j = i - 1, files.remove(i));
            fireTableDataChanged();
            return j;
        } else {
            return i;
        }
    }

    /**
     * Mirrors moveUp downwards. With 5 rows, i=2 moves to 3 and returns 3, while i=4 is already
     * last and returns 4 with no change.
     */
    public int moveDown(int i) {
        if (i < getRowCount() - 1) {
            int j;
            files.add(j = i + 1, files.remove(i));
            fireTableDataChanged();
            return j;
        } else {
            return i;
        }
    }

    /**
     * Must match the three cases handled in getValueAt.
     */
    public int getColumnCount() {
        return 3;
    }

    public int getRowCount() {
        return files.size();
    }

    /**
     * Any column outside 0..2 falls through the switch to the IndexOutOfBoundsException.
     */
    public Object getValueAt(int i, int j) {
        VirtualFileDescriptor descriptor = files.get(i);
        switch (j) {
            case 0:
                return getPath(descriptor);

            case 1:
                return getDetails(descriptor);

            case 2:
                return FORMAT.format(descriptor.getAccessPermissions());
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getColumnName(int i) {
        // Builds the resource key from table entry 1, then the column index, then entry 0, so each
        // column has its own key.
        return resources.getString(encodedStrings[1] + i + encodedStrings[0] );
    }

    /**
     * Appends the separator only when the path lacks it. With separator "/", "/data" becomes
     * "/data/" and "/data/" stays unchanged.
     */
    private String getPath(VirtualFileDescriptor descriptor) {
        String s;
        return (s = descriptor.getPath()).endsWith(PathUtils.separator()) ? s : s + PathUtils.separator();
    }

    /**
     * Local descriptors show their real path and remote descriptors their name. Any other type
     * shows an empty string.
     */
    public String getDetails(VirtualFileDescriptor descriptor) {
        if (descriptor instanceof VirtualLocalFileDescriptor) {
            return ((VirtualLocalFileDescriptor) descriptor).getRealPath();
        }
        if (descriptor instanceof VirtualRemoteFileDescriptor) {
            return ((VirtualRemoteFileDescriptor) descriptor).getName();
        } else {
            return "";
        }
    }

    // Prepares an entry of the obfuscated string table for decoding.
    private static char[] xorToChars(String enc) {
        char[] chars = enc.toCharArray();
        if(chars.length == 1){
            chars[0] = (char) (chars[0] ^ 112);
        }
        return chars;
    }

    // Decodes an entry of the obfuscated string table with a repeating five-value XOR key.
    private static String xorDecode(char[] chars) {
        int len = chars.length;
        for(int index = 0; index < len; index++){
            int key;
            switch (index % 5) {
                case 0 : {key = 57; break;}
                case 1: {key = 40; break;}
                case 2: {key = 1; break;}
                case 3: {key = 102; break;}
                default: {key = 112; break;}
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
