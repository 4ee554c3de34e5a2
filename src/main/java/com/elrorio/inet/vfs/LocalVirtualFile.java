/*
 * Maps a virtual file onto a java.io.File at the descriptor's real path, with the virtual path
 * kept in the superclass. New files for paths below this one are built from fresh descriptors that
 * copy this file's permissions and flags. Delete, createDirectory and rename check those
 * permissions first and report refused or failed operations through exceptions, with messages
 * taken from lookupStrings.
 */
package com.elrorio.inet.vfs;

import com.elrorio.inet.util.FileInputStream;
import com.elrorio.inet.util.FileOutputStream;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfo.Filter;
import com.elrorio.util.FileInfo.NullFilter;
import com.elrorio.util.FileTools;
import com.elrorio.util.Visitable.VisitorException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * An implementation of the {@link VirtualFile} interface to represent a
 * physical file and its associated I/O operations.
 *
 */
public final class LocalVirtualFile extends AbstractVirtualFile<NodeVisitor> {
    /**
     * Appended to short names in createUniqueFile, because File.createTempFile rejects a prefix
     * shorter than three characters.
     */
    private static final String tempPrefix;
    private final File file;
    private static final String[] lookupStrings;
    static {
        String[] strings = new String[7];
        strings[0] = unscramble(toChars(""));
        strings[1] = unscramble(toChars(""));
        strings[2] = unscramble(toChars(""));
        strings[3] = unscramble(toChars(""));
        strings[4] = unscramble(toChars(""));
        strings[5] = unscramble(toChars(""));
        strings[6] = unscramble(toChars(""));
        lookupStrings = strings;
        tempPrefix = unscramble(toChars(""));
    }

    //-- Constructors --------------------------------------------------------

    public LocalVirtualFile(VirtualLocalFileDescriptor descriptor) {
        super(descriptor);
        file = new File(descriptor.getRealPath());
    }

    //-- VirtualFile Interface -----------------------------------------------

    public Object accept(NodeVisitor visitor) throws VisitorException {
        return visitor.visit(this);
    }

    public VirtualFile createSuccessor(String partialPath) {
        // A partial path that resolves back to this path returns this object instead of a new one.
        String path = PathUtils.resolve(this.path, partialPath);
        if(this.path.equals(path))
            return this;

        // Assumes the resolved path begins with this path. With this file at pub backed by
        // /srv/ftp, a resolved pub/docs/a.txt leaves /docs/a.txt, whose separators are turned into
        // the platform's before it is placed under /srv/ftp.
        String relativePath = path.substring(this.path.length());
        String realPath = new File(file, relativePath.replace(PathUtils.separator(), File.separator)).getAbsolutePath();
        VirtualLocalFileDescriptor descriptor = new VirtualLocalFileDescriptor();
        descriptor.setPath(path);
        // The new file gets its own AccessPermissions built from this one, plus the same secured,
        // denied and indexable flags, so files below inherit this file's rules.
        descriptor.setAccessPermissions(new AccessPermissions(accessPermissions));
        descriptor.setRealPath(realPath);
        descriptor.setSecured(secured);
        descriptor.setDenied(denied);
        descriptor.setIndexable(indexable);
        return new LocalVirtualFile(descriptor);
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean exists() {
        return file.exists();
    }

    public long getLength() {
        return file.length();
    }

    public long getModificationTime() {
        return file.lastModified();
    }

    public void setModificationTime(long newTime) throws IOException {
        // File.setLastModified reports failure by returning false, which becomes an IOException
        // here.
        if(!file.setLastModified(newTime))
            throw new IOException(lookupStrings[0]);
    }

    public VirtualFile createUniqueFile(String name) throws IOException {
        if(name.length() < 3) name += tempPrefix;
        // The empty suffix, rather than null, keeps createTempFile from adding .tmp, and passing
        // this file as the directory creates the new file inside it.
        File newFile = File.createTempFile(name, "", file);

        VirtualLocalFileDescriptor descriptor = new VirtualLocalFileDescriptor();
        // The virtual path is built by hand from this path and the generated name, matching the
        // real file that was just created.
        descriptor.setPath(path + PathUtils.separator() + newFile.getName());
        descriptor.setAccessPermissions(new AccessPermissions(accessPermissions));
        descriptor.setRealPath(newFile.getAbsolutePath());
        descriptor.setSecured(secured);
        descriptor.setDenied(denied);
        descriptor.setIndexable(indexable);
        return new LocalVirtualFile(descriptor);
    }

    public void delete(boolean recursive) throws IOException {
        // Deleting a file that does not exist does nothing and throws nothing.
        if(!exists()) return;

        boolean dir = isDirectory();
        // The permission that applies depends on the type: directory deletion for directories,
        // file deletion for everything else.
        if( (dir && !accessPermissions.isDirectoryDeletionAllowed()) ||
                (!dir && !accessPermissions.isFileDeletionAllowed()) )
        {
            throw new SecurityException();
        }
        // FileTools.delete reports failure through its boolean result.
        if(!FileTools.delete(file, recursive))
            throw new IOException(lookupStrings[4]);
    }

    public void createDirectory() throws IOException {
        // An existing directory is accepted as it is, while an existing non-directory at the path
        // is an error.
        if(exists()) {
            if(!file.isDirectory())
                throw new IOException(lookupStrings[5]);
        } else {
            if(!accessPermissions.isDirectoryMakingAllowed())
                throw new SecurityException();
            // mkdirs also creates missing parent directories.
            if(!file.mkdirs())
                throw new IOException(lookupStrings[6]);
        }
    }

    public void rename(VirtualFile target) throws IOException {
        // The target's exact class must be LocalVirtualFile, because its real path is needed to
        // build the destination File.
        if(!LocalVirtualFile.class.equals(target.getClass()))
            throw new IOException(lookupStrings[2]);

        File newFile = new File(((LocalVirtualFile)target).getRealPath());
        if(!file.exists()) throw new IOException(lookupStrings[1]);

        AccessPermissions newPermissions = target.getAccessPermissions();
        // The move is allowed in exactly two cases: a file whose source permits file deletion and
        // whose target permits uploading, or a directory whose source permits directory deletion
        // and whose target permits making directories. Any other combination throws an IOException
        // with no message.
        if ( (isDirectory() || !accessPermissions.isFileDeletionAllowed() ||
                    !newPermissions.isFileUploadingAllowed()) &&
                (!isDirectory() || !accessPermissions.isDirectoryDeletionAllowed() ||
                    !newPermissions.isDirectoryMakingAllowed()) )
        {
            throw new IOException();
        }

        // File.renameTo reports failure by returning false.
        if(!file.renameTo(newFile)) throw new IOException(lookupStrings[3]);
    }

    public FileInfo[] list() throws IOException {
        // Delegates to list(Filter) with a NullFilter.
        return list(new NullFilter());
    }

    public FileInfo[] list(Filter filter) throws IOException {
        File[] files = file.listFiles();
        // listFiles returns null when this is not a directory or the directory cannot be read.
        if(files == null) throw new IOException();

        List all = CollectionTools.newLinkedList();
        for(File f: files) {
            // Entries are converted one by one and kept in the order listFiles gave them if the
            // filter accepts them.
            FileInfo fi = FileInfo.fromFile(f);
            if(filter.accepts(fi)) all.add(fi);
        }
        return (FileInfo[])all.toArray(new FileInfo[all.size()]);
    }

    public InputStream getInputStream(long position) throws IOException {
        return new FileInputStream(file, position);
    }

    public OutputStream getOutputStream(long position) throws IOException {
        return new FileOutputStream(file, position);
    }

    public FileInfo asFileInfo() {
        boolean dir = isDirectory();
        // The type is 'd' for directories and '-' otherwise, the two values ListingFilter tests
        // for.
        return new FileInfo(getName(), dir ? 'd' : '-', dir ? 3 : 1, getLength(),
            "", "", getModificationTime(), file.canRead(), file.canWrite(), true);
    }

    public String getRealPath() {
        return file.getAbsolutePath();
    }

    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(obj == null ||
                getClass() != obj.getClass())
            return false;

        final LocalVirtualFile other = (LocalVirtualFile)obj;
        // Equality and hashCode depend only on the virtual path, not the real path, so the two
        // stay consistent.
        return path.equals(other.path);
    }

    public int hashCode() {
        return path.hashCode();
    }

    // Decodes an obfuscated string constant (see unscramble).
    private static char[] toChars(String s) {
        char[] c = s.toCharArray();
        if(c.length == 1) c[0] ^= 0x04;
        return c;
    }

    private static String unscramble(char[] c) {
        for(int i = 0, s = c.length; i < s; i++) {
            c[i] ^= new int[]{0x04, 0x6f, 0x24, 0x55, 0x04}[i % 5];
        }
        return new String(c).intern();
    }
}
