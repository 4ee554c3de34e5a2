/*
 * Holds one file or directory entry with its name, path, size, modified date and checksum, and
 * normalizes paths through FileEntryTools.normalizePath. equals compares every field, and treats
 * checksum text that differs but has the same hexadecimal value as equal. equalsInMode always
 * checks kind, name and path, and checks one more field chosen by a mode number; FileEntryTools
 * uses it to match entries between lists. The shared FileEntryTools.singleStep flag changes how
 * directories are stored and how far endsWithAny scans.
 */
package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

import java.math.BigInteger;
import java.util.Date;

public class FileEntry3 {
    private String name = null;
    private String path = null;
    private long size = -1;
    private Date modified = null;
    private String checksum = null;
    private boolean directory = false;

    /**
     * Text pieces decoded once at class load; toString places them between field values in the
     * index order it uses.
     */
    private final static String[] strings = new String[]{decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),};

    /**
     * For a directory, path and name are joined into the stored path and the name stays null. When
     * FileEntryTools.singleStep is set, a directory keeps name and path separately, as a file
     * does.
     */
    public FileEntry3(String name, String path, long size, Date modified, String checksum, boolean directory) {
        this.directory = directory;
        if (directory) {
            this.path = FileEntryTools.normalizePath(path + "" + name);
            if (FileEntryTools.singleStep) {
                this.name = FileEntryTools.normalizePath(name);
                this.path = FileEntryTools.normalizePath(path);
            }
        } else {
            this.name = FileEntryTools.normalizePath(name);
            this.path = FileEntryTools.normalizePath(path);
        }
        this.size = size;
        this.modified = modified;
        this.checksum = checksum;
    }

    /**
     * A directory's stored path already holds its name, so only a file appends the name; a file
     * with path "docs/" and name "a.txt" returns normalizePath("docs/a.txt").
     */
    public String getFullPath() {
        if (directory) {
            return FileEntryTools.normalizePath(path + "");
        }

        return FileEntryTools.normalizePath(path + "" + name);
    }

    /**
     * Splits the comma-separated list and checks each item as a case-insensitive suffix of the
     * name, so "a.TXT" matches ".txt", and returns on the first hit; with singleStep set, only the
     * first item is checked.
     */
    public boolean endsWithAny(String exclusions) {
        String[] array = FileEntryTools.splitList(exclusions);
        int i = 0;
        boolean b = FileEntryTools.singleStep;
        while (i < array.length) {
            if (name.toLowerCase().endsWith(array[i].toLowerCase())) {
                return true;
            }
            i++;
            if (b) break;
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public Date getModified() {
        return modified;
    }

    public boolean isDirectory() {
        return directory;
    }

    /**
     * Size, directory flag, name, path and modified date must match exactly, and nulls are equal
     * only to nulls; the checksums come last.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof FileEntry3)) return false;

        final FileEntry3 other = (FileEntry3) obj;

        if (size != other.size) return false;
        if (directory != other.directory) return false;

        if (name != null ? !name.equals(other.name) : other.name != null) return false;
        if (path != null ? !path.equals(other.path) : other.path != null) return false;

        if (modified != null ? !modified.equals(other.modified) : other.modified != null) return false;

        // Reached only when the checksums differ ignoring case; both are then compared as base-16
        // numbers, so "0ff" equals "FF" because both parse to 255, and a non-hex checksum makes
        // BigInteger throw NumberFormatException.
        if (checksum != null ? !checksum.equalsIgnoreCase(other.checksum) : other.checksum != null) {
            if (checksum != null && other.checksum != null)
                return new BigInteger(checksum, 16).equals(new BigInteger(other.checksum, 16));
            return false;
        }

        return true;
    }

    /**
     * Always compares the directory flag, name and path; mode 1 adds size, mode 0 adds the
     * modified date, and mode 2 adds the checksum with the same hex rule as equals, while any
     * other mode adds nothing.
     */
    public boolean equalsInMode(Object obj, int mode) {
        if (this == obj) return true;
        if (!(obj instanceof FileEntry3)) return false;

        final FileEntry3 other = (FileEntry3) obj;

        if (directory != other.directory) return false;

        if (name != null ? !name.equals(other.name) : other.name != null) return false;
        if (path != null ? !path.equals(other.path) : other.path != null) return false;

        if (mode == 1 && size != other.size) return false;

        if (mode == 0) {
            if (modified != null ? !modified.equals(other.modified) : other.modified != null) return false;
        }

        if (mode == 2) {
            if (checksum != null ? !checksum.equalsIgnoreCase(other.checksum) : other.checksum != null) {
                if (checksum != null && other.checksum != null)
                    return new BigInteger(checksum, 16).equals(new BigInteger(other.checksum, 16));
                return false;
            }
        }

        return true;
    }

    /**
     * Mixes name, path, size, modified date and directory flag with multiplier 29; the checksum is
     * left out, so entries that equals accepts through the hex checksum rule still hash alike.
     */
    @Override
    public int hashCode() {
        boolean b = FileEntryTools.singleStep;
        int result;
        result = (name != null ? name.hashCode() : 0);
        result = 29 * result + (path != null ? path.hashCode() : 0);
        // Folds the 64-bit size into an int by XORing its high and low 32-bit halves, the same way
        // Long.hashCode does.
        result = 29 * result + (int) (size ^ (size >>> 32));
        result = 29 * result + (modified != null ? modified.hashCode() : 0);
        result = 29 * result + (directory ? 1 : 0);
        if (AbstractEvent.toggled) FileEntryTools.singleStep = !b;
        return result;
    }

    /**
     * The directory flag picks one of two decoded pieces, and path, name, size and modified date
     * follow in fixed slots.
     */
    public String toString() {
        return strings[0] + (directory ? strings[1] : strings[5]) +
                strings[6] + path + strings[4] +
                name + strings[3] + size + strings[2] + modified;
    }

    /**
     * A one-character input has that character XORed with a constant; longer input comes back as
     * its characters unchanged.
     */
    static private char[] xorChars(String text) {
        char[] cs = text.toCharArray();
        if (cs.length == 1) cs[0] ^= '3';
        return cs;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5, then interns the
     * result so equal decoded strings share one instance.
     */
    static private String decode(char[] cs) {
        char[] cs2 = cs;
        int length;
        for (int n = 0; (length = cs2.length) > n; ++n) {
            cs2[n] ^= (char) (n % 5 == 0 ? 125 : (n % 5 == 1 ? 5 : (n % 5 == 2 ? 121 : (n % 5 == 3 ? 14 : 51))));
        }
        return new String(cs2).intern();
    }
}
