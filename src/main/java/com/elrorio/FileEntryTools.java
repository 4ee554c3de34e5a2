package com.elrorio;

import java.util.Arrays;
import java.util.Vector;

public class FileEntryTools {
    public static boolean singleStep = false;

    private final static String[] strings = new String[]{decode(xorChars("")),
            decode(xorChars(""))};

    static public String[] splitList(String string) {
        boolean b = singleStep;
        String[] results = string.split(",");
        String[] parts = new String[results.length];
        int i = 0;
        while (i < results.length) {
            parts[i] = results[i].trim();
            ++i;
            if (b) break;
        }
        return parts;
    }

    static public synchronized String normalizePath(String path) {
        return new String(path).replaceAll(strings[0], "/").replaceAll(strings[1], "/");
    }

    static private boolean matchesAny(Vector vector, FileEntry3 obj, int flag) {
        boolean b = singleStep;
        int i = 0;
        while (i < vector.size()) {
            Object fe = vector.elementAt(i);
            if (obj.equalsInMode(fe, flag)) return true;
            ++i;
            if (b) break;
        }
        return false;
    }

    static public Vector excludeMatching(Vector vector1, Vector vector2, int flag) {
        boolean b = singleStep;
        Vector list = new Vector();
        int i = 0;
        while (i < vector2.size()) {
            FileEntry3 item = (FileEntry3) vector2.elementAt(i);
            if (!matchesAny(vector1, item, flag)) list.add(item);
            ++i;
            if (b) break;
        }
        return list;
    }

    static public Object[] sortEntries(Object[] array) {
        Arrays.sort(array, new DepthComparator());
        return array;
    }

    static public synchronized void removeNonMatching(Vector vector, boolean b1, String path) {
        boolean b2 = singleStep;
        if (path == null || path.trim().length() == 0) return;
        int i = vector.size() - 1;
        while (i >= 0) {
            FileEntry3 item = (FileEntry3) vector.elementAt(i);
            if (!item.isDirectory()) {
                boolean hasMatch = !b1;
                if (item.endsWithAny(path)) hasMatch = b1;
                if (hasMatch) vector.remove(item);
            }
            --i;
            if (b2) break;
        }
    }

    static public synchronized Vector filterFiles(Vector files) {
        boolean b = singleStep;
        Vector result = new Vector();
        int i = 0;
        while (i < files.size()) {
            FileEntry3 entry = (FileEntry3) files.elementAt(i);
            if (!entry.isDirectory()) result.add(entry);
            ++i;
            if (b) break;
        }
        return result;
    }

    static public synchronized String getFileName(String path) {
        return path.substring(path.lastIndexOf("/") + 1);
    }

    static public synchronized String getParentPath(String path) {
        String parent;
        if (path.lastIndexOf("/") < 1) return "";

        parent = path.substring(0, path.lastIndexOf("/"));

        return parent;
    }

    static private char[] xorChars(String text) {
        char[] cs = text.toCharArray();
        if (cs.length == 1) cs[0] ^= '\u0006';
        return cs;
    }

    static private String decode(char[] cs) {
        char[] cs2 = cs;
        int length;
        for (int n = 0; (length = cs2.length) > n; ++n) {
            cs2[n] ^= (char) (n % 5 == 0 ? 24 : (n % 5 == 1 ? 7 : (n % 5 == 2 ? 106 : (n % 5 == 3 ? 78 : 6))));
        }
        return new String(cs2).intern();
    }
}
