/*
 * Holds optional file metadata in one map keyed by six constant strings: length, owner id, group
 * id, permission bits, access time and modification time. A second map holds extension values
 * keyed by byte arrays. Both constructors pass every value through putOrRemove, so a null argument
 * leaves that attribute absent and its getter returns null. The FileInfo constructor derives the
 * values from a file listing entry, and toString prints all six attributes, with absent ones shown
 * as null.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FileAttributes {
    /**
     * Getters cast entries to Long or Integer, so values stored under each key must keep those
     * types.
     */
    private final Map attributes = new HashMap();
    /**
     * Keys are byte arrays, which HashMap compares by identity, so getExtension scans with
     * Arrays.equals instead of calling get with the caller's array.
     */
    private final Map extensions = new HashMap();
    private static final String LENGTH_KEY;
    private static final String UID_KEY;
    private static final String GID_KEY;
    private static final String PERMISSIONS_KEY;
    private static final String ATIME_KEY;
    private static final String MTIME_KEY;
    private static final String[] strings = {
        decrypt(toXorChars("")), decrypt(toXorChars("")),
        decrypt(toXorChars("")), decrypt(toXorChars("")),
        decrypt(toXorChars("")), decrypt(toXorChars("")),
    };
    static {
        ATIME_KEY = decrypt(toXorChars(""));
        GID_KEY = decrypt(toXorChars(""));
        LENGTH_KEY = decrypt(toXorChars(""));
        PERMISSIONS_KEY = decrypt(toXorChars(""));
        UID_KEY = decrypt(toXorChars(""));
        MTIME_KEY = decrypt(toXorChars(""));
    }

    /**
     * An extension key whose value is null is left out. The map entries are copied, but the byte
     * arrays themselves are shared with the caller.
     */
    public FileAttributes(Long length, Integer uid, Integer gid, Integer permissions, Long accessTime,
        Long modifyTime, Map extensions) {
        putOrRemove(LENGTH_KEY, length, this.attributes);
        putOrRemove(UID_KEY, uid, this.attributes);
        putOrRemove(GID_KEY, gid, this.attributes);
        putOrRemove(PERMISSIONS_KEY, permissions, this.attributes);
        putOrRemove(ATIME_KEY, accessTime, this.attributes);
        putOrRemove(MTIME_KEY, modifyTime, this.attributes);
        if (extensions != null) {
            for (Iterator i = extensions.keySet().iterator(); i.hasNext();) {
                byte[] key = (byte[]) i.next();
                putOrRemove(key, (byte[]) extensions.get(key), this.extensions);
            }
        }
    }

    /**
     * A directory (type 'd') gets no length, and uid and gid stay absent. Both times come from the
     * modification time divided by 1000 using integer division, so 1500999 becomes 1500.
     */
    public FileAttributes(FileInfo file) {
        this(
                ((file.getType() != 'd') ? new Long(file.getLength()) : null),
                null,
                null,
                new Integer(modeOf(file)),
                new Long(file.getModificationTime() / 1000L),
                new Long(file.getModificationTime() / 1000L), null);
    }

    /** Unix mode of <code>file</code>: its type and the read and write bits it grants. */
    private static int modeOf(FileInfo file) {
        // Readable adds 0444 and writable adds 0222, so a readable, writable regular file gets
        // 0100000 | 0666 = 0100666.
        int access = (file.isReadable() ? 0444 : 0) | (file.isWritable() ? 0222 : 0);
        if (file.getType() == 'd') {
            // A directory also gets the 0111 bits when it is readable, so a directory that is only
            // readable yields 040555.
            return 040000 | access | (file.isReadable() ? 0111 : 0);
        }
        return 0100000 | access;
    }

    public Long getLength() {
        return ((Long) this.attributes.get(LENGTH_KEY));
    }

    public Integer getUid() {
        return ((Integer) this.attributes.get(UID_KEY));
    }

    public Integer getGid() {
        return ((Integer) this.attributes.get(GID_KEY));
    }

    public Integer getPermissions() {
        return ((Integer) this.attributes.get(PERMISSIONS_KEY));
    }

    public Long getAccessTime() {
        return ((Long) this.attributes.get(ATIME_KEY));
    }

    public Long getModificationTime() {
        return ((Long) this.attributes.get(MTIME_KEY));
    }

    public Set getExtendedKeys() {
        return this.extensions.keySet();
    }

    /**
     * This is a linear scan. It returns null both when no key matches and when the key was never
     * stored because its value was null.
     */
    public byte[] getExtension(byte[] key) {
        for (Iterator i = this.extensions.keySet().iterator(); i.hasNext();) {
            byte[] stored = (byte[]) i.next();
            if (Arrays.equals(stored, key)) {
                return ((byte[]) (byte[]) this.extensions.get(stored));
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return strings[5]
                + getLength() + strings[0] + getUid() + strings[2] + getGid() + strings[3] + getPermissions()
                + strings[1] + getAccessTime() + strings[4] + getModificationTime();
    }

    /**
     * A null key fails the assertion. A null value removes any existing entry, so passing null
     * clears that attribute.
     */
    private void putOrRemove(Object key, Object value, Map target) {
        Assert.notNull(key);
        if (value != null) {
            target.put(key, value);
        } else {
            target.remove(key);
        }
    }
    
    private static char[] toXorChars(String s) {
        char[] chars;
        chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 117;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            chars[i] ^= (i % 5) == 0 ? 46 : (i % 5) == 1 ? 106 : (i % 5) == 2 ? 37 : (i % 5) == 3 ? 30
                    : 117;
        }
        return new String(chars).intern();
    }
}
