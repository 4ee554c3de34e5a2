package com.elrorio.inet.vfs;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfo.Filter;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

/**
 * A virtual file system consisting of one or more roots.
 *
 */
public class CompositeFileSystem implements FileSystem {
    //-- Members -------------------------------------------------------------

    private final VirtualFile[] roots;
    private VirtualFile current;
    private static final String[] lookupStrings;
    static {
        String[] strings = new String[3];
        strings[0] = unscramble(toChars(""));
        strings[1] = unscramble(toChars(""));
        strings[2] = unscramble(toChars(""));
        lookupStrings = strings;
    }

    //-- Constructors --------------------------------------------------------

    /**
     * Creates a file system consisting of the specified roots. The root
     * specified first in the parameter list will be the initial current
     * directory.
     *
     * @param roots one or more roots of this file system.
     * @throws NullPointerException     if roots is null.
     * @throws java.lang.ArrayIndexOutOfBoundsException if roots is empty.
     */
    public CompositeFileSystem(VirtualFile... roots) {
        this.roots = roots.clone();
        current = this.roots[0];
    }

    /**
     * Creates a file system consisting of the specified roots. The root
     * specified first in the parameter list will be the initial current
     * directory.
     *
     * @param roots one or more roots of this file system.
     * @throws NullPointerException     if roots is null.
     * @throws java.lang.ArrayIndexOutOfBoundsException if roots is empty.
     */
    public CompositeFileSystem(Collection<VirtualFile> roots) {
        this(roots.toArray(new VirtualFile[roots.size()]));
    }

    //-- FileSystem Interface ------------------------------------------------

    public VirtualFile[] getRoots() {
        return roots.clone();
    }

    public VirtualFile getCurrent() {
        return current;
    }

    public void changeDirectory(String dir) throws InvalidPathException {
        VirtualFile newDir = resolve(dir);
        if(!newDir.isDirectory())
            throw new InvalidPathException(dir);
        current = newDir;
    }

    public FileInfo[] listDirectory(String dir)
            throws InvalidPathException, FileSystemException
    {
        VirtualFile newDir = resolve(dir);
        return listDirectory(dir, new ListingFilter(newDir.getAccessPermissions()));
    }

    public FileInfo[] listDirectory(String dir, Filter filter)
            throws InvalidPathException, FileSystemException
    {
        VirtualFile newDir = resolve(dir);
        try {
            if(!newDir.isDirectory()) {
                if(!newDir.exists()) throw new Exception(String.format(lookupStrings[0], newDir.getPath()));
                return new FileInfo[] { newDir.asFileInfo() };
            }

            Set files = CollectionTools.newLinkedSet();
            addFileInfo(newDir, files);
            addRootChildren(newDir.getPath(), filter, files);
            CollectionTools.add(files, newDir.list(filter));
            return (FileInfo[])files.toArray(new FileInfo[files.size()]);
        } catch(Exception e) {
            throw new FileSystemException(e);
        }
    }

    public VirtualFile resolve(String name) throws InvalidPathException {
        String path = PathUtils.resolve(current.getPath(), name);
        if(path == null) throw new InvalidPathException(path);

        VirtualFile root = findRoot(path);
        return root.createSuccessor(path);
    }

    //-- Runtime Behavior ----------------------------------------------------

    public String toString() {
        return lookupStrings[1] + Arrays.asList(roots) + lookupStrings[2] + current + '}';
    }

    private VirtualFile findRoot(String path) throws InvalidPathException {
        VirtualFile root = null;
        int rootDepth = -1;

        for(VirtualFile r: roots) {
            if (r.covers(path) && rootDepth < r.getPath().length()) {
                root = r;
                rootDepth = r.getPath().length();
            }
        }

        // Fail if a matching root couldn't be found or if it's denied.
        if(root == null || root.isDenied())
            throw new InvalidPathException(path);

        return root;
    }

    private void addFileInfo(VirtualFile dir, Set<FileInfo> fileSet) {
        FileInfo fi = dir.asFileInfo();
        fi.setName(PathUtils.currentDir());
        fileSet.add(fi);
    }

    private void addRootChildren(String parentName, Filter filter, Set<FileInfo> fileSet) {
        for(VirtualFile root : roots) {
            String rootPath = root.getPath();

            // Skip the directory being listed itself and roots that aren't
            // located directly in it.
            if(rootPath.equals(parentName) ||
                    !PathUtils.parentOf(rootPath).equals(parentName))
            {
                continue;
            }

            FileInfo fi = root.asFileInfo();
            fi.setType('d');
            if(filter.accepts(fi)) fileSet.add(fi);
        }
    }

    // Decodes an obfuscated string constant (see unscramble).
    private static char[] toChars(String s) {
        char[] c = s.toCharArray();
        if(c.length == 1) c[0] ^= 0x54;
        return c;
    }

    private static String unscramble(char[] c) {
        for(int i = 0, s = c.length; i < s; i++) {
            c[i] ^= new int[]{0x19, 0x1b, 0x7e, 0x6d, 0x54}[i % 5];
        }
        return new String(c).intern();
    }
}
