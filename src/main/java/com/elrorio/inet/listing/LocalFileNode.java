/*
 * Implements FileEntry2 over a java.io.File, answering name, path, type, size, modified time,
 * hidden state and read-only state from the local disk. Owner, group, permissions, attributes and
 * most boolean flags return fixed null, 0 or false, and their setters do nothing. Listing wraps
 * each matching child path in a new node, and deleteTree removes children before the node itself.
 * open hands the path to a RandomAccessChannel. Only the locked flag is kept in memory on the
 * node.
 */
package com.elrorio.inet.listing;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocalFileNode implements FileEntry2 {

    private final File file;
    private boolean locked;
    
    private static final String[] encodedStrings = {xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars(""))};

    public LocalFileNode(String path) {
        Assert.notNull(path);

        this.file = new File(path);
    }

    /**
     * The parent must itself be a LocalFileNode; the child's File is built from the parent's
     * absolute path plus the name.
     */
    public LocalFileNode(FileEntry2 parent, String name) {
        Assert.notNull(parent);
        Assert.notNull(name);
        Assert.isTrue(parent instanceof LocalFileNode, encodedStrings[2]);

        this.file = new File(parent.getPath(), name);
    }

    public String getName() {
        return file.getName();
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public FileEntry2 getParent() {
        // Gives null at a root, or for a relative path with a single name; otherwise it creates a
        // new node each call.
        return file.getParent() == null ? null : new LocalFileNode(file.getParent());
    }

    /**
     * A path that is neither a directory nor a regular file, including one that does not exist,
     * reports UNKNOWN.
     */
    public FileType getType() {
        if (file.isDirectory()) {
            return FileType.DIRECTORY;
        } else if (file.isFile()) {
            return FileType.REGULAR_FILE;
        } else {
            return FileType.UNKNOWN;
        }

    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    /**
     * File.length returns 0 for a path that does not exist.
     */
    public long getSize() {
        return file.length();
    }

    public String getOwner() {
        return null;
    }

    public void setOwner(String owner) {
    }

    public String getGroup() {
        return null;
    }

    public void setGroup(String group) {
    }

    public ProfileRecord getPermissions() {
        return null;
    }

    public void setPermissions(ProfileRecord permissions) {
    }

    public long getAccessTime() {
        return 0;
    }

    public long getChangeTime() {
        return 0;
    }

    public long getCreateTime() {
        return 0;
    }

    public long getUpdateTime() {
        return 0;
    }

    public long getModifiedTime() {
        // lastModified is in milliseconds, so dividing by 1000 gives whole seconds: 1500 ms
        // becomes 1, and a missing file gives 0.
        return file.lastModified() / 1000;
    }

    public long getAllocatedSize() {
        return 0;
    }

    public FileAttribute[] getAttributes() {
        return null;
    }

    public void setAttributes(FileAttribute[] attributes) {
    }

    public boolean isReadOnly() {
        // canWrite is false for a path that does not exist, so a missing file reports read-only.
        return !file.canWrite();
    }

    public boolean isLink() {
        return false;
    }

    public boolean isHidden() {
        return file.isHidden();
    }

    public boolean isSystem() {
        return false;
    }

    public boolean isArchive() {
        return false;
    }

    public void setArchive(boolean archive) {
    }

    public boolean isTemporary() {
        return false;
    }

    public boolean isExecutable() {
        return false;
    }

    public boolean isReadable() {
        return false;
    }

    public boolean isWritable() {
        return false;
    }

    public boolean isCompressed() {
        return false;
    }

    public boolean isSparse() {
        return false;
    }

    public void setSparse(boolean sparse) {
    }

    /**
     * The flag lives only in this object and changes nothing on disk; nodes made by getParent or
     * list start unlocked.
     */
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean exists() {
        return file.exists();
    }

    public void createFile() throws IOException {
        // createNewFile creates the file only when it is absent; an existing file is left as it
        // is.
        file.createNewFile();
    }

    public void createDirectory() throws IOException {
        // mkdir creates only the last path element, so a missing parent directory means nothing is
        // created.
        file.mkdir();
    }

    public void copyTo(FileEntry2 destination) throws IOException {
        throw new IOException(encodedStrings[3]);
    }

    public void moveTo(FileEntry2 destination) throws IOException {
        // The destination must be a LocalFileNode, because the rename needs its File.
        Assert.isTrue(destination instanceof LocalFileNode, encodedStrings[1]);

        file.renameTo(((LocalFileNode) destination).file);
    }

    public void delete() throws IOException {
        file.delete();
    }

    /**
     * Children are removed first because File.delete cannot remove a directory that still has
     * contents; files are deleted directly and subdirectories recurse, and this node is deleted
     * last.
     */
    public void deleteTree() throws IOException {
        int counter = FileAttribute.counter;
        if (file.isDirectory()) {
            FileEntry2[] children = list();
            int i = 0;
            do {
                if (i >= children.length) {
                    break;
                }
                if (children[i].isDirectory()) {
                    // a subdirectory deletes itself at the end of its own deleteTree
                    children[i].deleteTree();
                    if (counter != 0) {
                        children[i].delete();
                    }
                } else {
                    children[i].delete();
                }
                i++;
            } while (counter == 0);
        }
        delete();
    }

    public FileEntry2[] list() throws IOException {
        return listFiltered(new WildcardFilter(""));
    }

    public FileEntry2[] listFiltered(EntryFilter filter) throws IOException {
        int counter = FileAttribute.counter;
        Assert.notNull(filter);

        // listFiles returns null when the path is not a directory or cannot be read, and that case
        // becomes an IOException; an empty directory yields an empty array and so an empty result.
        File[] files = file.listFiles();
        if (files == null) {
            throw new IOException(encodedStrings[0]);
        }

        List list = new ArrayList();
        int i = 0;
        while (i < files.length) {
            // The filter sees only the child's name, not a whole entry.
            if (filter.matches(files[i].getName())) {
                list.add(new LocalFileNode(files[i].getPath()));
            }
            i++;
            if (counter != 0) {
                break;
            }
        }

        return (FileEntry2[]) list.toArray(new FileEntry2[list.size()]);
    }

    public FileEntry2 resolveLink() throws IOException {
        throw new IOException(encodedStrings[3]);
    }

    /**
     * The options and mode pass unchanged to the channel, which opens the file at once.
     */
    public SeekableStream open(Node options, Field2 mode) throws IOException {
        return new RandomAccessChannel(this, options, mode);
    }

    /**
     * Every node reports the same shared LocalFileSystem instance.
     */
    public FileSystem getFileSystem() {
        return LocalFileSystem.getInstance();
    }
    
    private static char[] xorChars(String in) {
        char[] chars = in.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 'm';
        }
        return chars;
    }
    
    private static String xorString(char[] in) {
        int len = in.length;
        char[] chars = in;
        for(int i = 0; i < len; i++){
            switch(i%5){
                case 0:
                    chars[i] ^= ',';break;
                case 1:
                    chars[i] ^= 2;break;
                case 2:
                    chars[i] ^= 'l';break;
                case 3:
                    chars[i] ^= 'I';break;
                default:
                    chars[i] ^= 'm';
            }
        }
        return new String(chars).intern();
    }
}
