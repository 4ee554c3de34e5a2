package com.elrorio.inet.session;

import com.elrorio.inet.CodeMessage;
import com.elrorio.inet.KeyMaterial2;
import com.elrorio.inet.ProfileData;
import com.elrorio.inet.listing.EntryFilter;
import com.elrorio.inet.listing.Field2;
import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.listing.EntryOutputStream;
import com.elrorio.inet.listing.FileAttribute;
import com.elrorio.inet.listing.FileSystem;
import com.elrorio.inet.listing.FileType;
import com.elrorio.inet.listing.Node;
import com.elrorio.inet.listing.ProfileRecord;
import com.elrorio.inet.listing.SeekableStream;
import com.elrorio.inet.listing.WildcardFilter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

/**
 * Represents a single file or directory within a session.
 */
public class RemoteFile2 implements FileEntry2 {
    //~ Static fields/initializers -----------------------------------------------------------------------------------

    /**
     * The path separator
     */
    protected static final char SEPARATOR = 47;

    /**
     * The empty string
     */
    protected static final String EMPTY = "";

    /**
     * A name left out of directory listings
     */
    protected static final String SKIPPED_NAME = converted("");

    //~ Instance fields ----------------------------------------------------------------------------------------------

    /**
     * The parent object
     */
    protected RemoteFile2 parent = null;

    /**
     * The path of this object
     */
    protected String path = null;

    /**
     * The underlying file information, possibly lazy-loaded
     */
    protected ProfileData entry = null;

    /**
     * The session associated with this file
     */
    protected final ProtocolClient session;

    /**
     * Encoded strings
     */
    private static final String[] encodedStrings =
            new String[]{converted(""), converted(""), converted(""), converted("")};

    //~ Constructors -------------------------------------------------------------------------------------------------

    /**
     * Creates a new instance of RemoteFile2.
     *
     * @param $path    the file path
     * @param $session the client session
     */
    public RemoteFile2(String $path, ProtocolClient $session) {
        Assert.notNull($path);
        Assert.notNull($session);

        path = $path;
        session = $session;
        resetState(); // initialize other fields
    }

    /**
     * Creates a new instance of RemoteFile2 having a given parent object, child name, and client session.
     *
     * @param $parent  the parent file
     * @param $name    the file name
     * @param $session the client session
     */
    public RemoteFile2(RemoteFile2 $parent, String $name,
                       ProtocolClient $session) {
        this($parent, $name, null, $session);
        resetState(); // initialize other fields
    }

    /**
     * Creates a new instance of RemoteFile2 having a given parent object, child name, client session, and initial
     * file info.
     *
     * @param $parent  the parent file reference
     * @param $name    the file name
     * @param $attrs   the file attributes; may be <code>null</code>
     * @param $session the session to associate with this file
     */
    protected RemoteFile2(RemoteFile2 $parent, String $name,
                          ProfileData $attrs, ProtocolClient $session) {
        Assert.notNull($parent);
        Assert.notNull($name);
        Assert.notNull($session);

        this.parent = $parent;
        String l_path = parent.getPath();
        path =
        l_path + ((l_path.endsWith(String.valueOf(SEPARATOR))) ?
                       $name : (SEPARATOR + $name));
        entry = $attrs;
        session = $session;
    }

    //~ Methods ------------------------------------------------------------------------------------------------------

    /**
     * Gets the file name component of a file's abstract path name.
     *
     * @return a file name of the file
     */
    public String getName() {
        String $path = getPath();
        int $separator = $path.lastIndexOf(SEPARATOR);
        return ($separator >= 0) ? $path.substring($separator + 1) : $path;
    }

    /**
     * Gets the absolute path to the file.
     *
     * @return the absolute path to the file
     */
    public String getPath() {
        return path;
    }

    /**
     * Gets the parent of this file. Without a parent reference, the session is asked for the path up to the last
     * separator.
     *
     * @return the parent of this file
     */
    public FileEntry2 getParent() {
        if (parent != null) {
            return parent;
        }
        String path = getPath();
        int separator = path.lastIndexOf(SEPARATOR);
        String parent = ((separator >= 0) ? path.substring(0, separator) : path);
        return session.getFile(parent);
    }

    /**
     * Gets the file type of the file entry.
     *
     * @return the file type of the file entry
     *
     * @throws MessagingException if the information could not be retrieved
     */
    public FileType getType() throws MessagingException {
        return getPermissions().getType();
    }

    /**
     * Gets whether this file represents a directory.
     *
     * @return <code>true</code> if this file represents a directory, <code>false</code> otherwise
     *
     * @throws MessagingException if the information could not be retrieved
     */
    public boolean isDirectory() throws MessagingException {
        if (getType() == FileType.DIRECTORY) {
            return true;
        }
        if (getType() == FileType.SYMLINK) {
            if (getName().indexOf(EMPTY) != -1) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Gets the length of the file.
     *
     * @return the length of the file
     *
     * @throws MessagingException if the information could not be retrieved
     */
    public long getSize() throws MessagingException {
        ensureLoaded();
        return entry.getTimestamp();
    }

    /**
     * Gets the group ID of the owner of a file.
     *
     * @return the group ID of the owner of a file
     *
     * @throws MessagingException if the information could not be retrieved
     */
    public String getGroup() throws MessagingException {
        ensureLoaded();
        return Integer.toString(entry.getWidth());
    }

    /**
     * Changes the group ID of the owner of a file.
     *
     * @param $groupId the group id
     *
     * @throws MessagingException if the information could not be changed
     */
    public void setGroup(String $groupId) throws MessagingException {
        Assert.notNull($groupId);
        ensureLoaded();
        entry.setWidth(Integer.parseInt($groupId));
        saveInfo();
    }

    /**
     * Gets the user ID of the owner of a file.
     *
     * @return the user ID of the owner of a file
     *
     * @throws MessagingException when user id could not be retrieved
     */
    public String getOwner() throws MessagingException {
        ensureLoaded();
        return Integer.toString(entry.getHeight());
    }

    /**
     * Changes the user ID of the owner of a file.
     *
     * @param $user the user id
     *
     * @throws MessagingException when user id could not be changed
     */
    public void setOwner(String $user) throws MessagingException {
        Assert.notNull($user);
        ensureLoaded();
        entry.setHeight(Integer.parseInt($user));
        saveInfo();
    }

    /**
     * Gets the permissions of this file.
     *
     * @return the permissions of this file
     *
     * @throws MessagingException when permissions could not be retrieved
     */
    public ProfileRecord getPermissions() throws MessagingException {
        ensureLoaded();
        return entry.getPayload();
    }

    /**
     * Gets the permissions of this file as text.
     *
     * @return the permissions of this file as text
     *
     * @throws MessagingException when permissions could not be retrieved
     */
    public String getPermissionsText() throws MessagingException {
        return getPermissions().toString();
    }

    /**
     * Sets the permissions of this file.
     *
     * @param $perms the permissions of this file
     *
     * @throws MessagingException if permissions could not be changed
     */
    public void setPermissions(ProfileRecord $perms) throws MessagingException {
        Assert.notNull($perms);
        ensureLoaded();
        entry.setPayload($perms);
        saveInfo();
    }

    /**
     * Gets the last time the file was accessed.
     *
     * @return the last time the file was accessed
     *
     * @throws MessagingException if last access time could not be determined
     */
    public long getAccessTime() throws MessagingException {
        ensureLoaded();
        return entry.getOffsetX();
    }

    /**
     * Not supported; always throws.
     *
     * @throws MessagingException always
     */
    public long getChangeTime() throws MessagingException {
        throw new MessagingException(encodedStrings[1]);
    }

    /**
     * Not supported; always throws.
     *
     * @throws MessagingException always
     */
    public long getCreateTime() throws MessagingException {
        throw new MessagingException(encodedStrings[0]);
    }

    /**
     * Not supported; always throws.
     *
     * @throws MessagingException always
     */
    public long getUpdateTime() throws MessagingException {
        throw new MessagingException(encodedStrings[1]);
    }

    /**
     * Gets the last time the file was modified, in seconds.
     *
     * @return the last time the file was modified
     *
     * @throws MessagingException if last modified time could not be determined
     */
    public long getModifiedTime() throws MessagingException {
        ensureLoaded();
        return entry.getOffsetY();
    }

    /**
     * Not supported; always throws.
     *
     * @throws MessagingException always
     */
    public long getAllocatedSize() throws MessagingException {
        throw new MessagingException(encodedStrings[1]);
    }

    /**
     * Gets the time the file was last modified.
     *
     * @return the time the file was last modified
     *
     * @throws MessagingException if last modified time could not be determined
     */
    public Date getLastModifiedDate() throws MessagingException {
        return new Date(getModifiedTime() * 1000);
    }

    /**
     * Gets the time the file was last modified, in milliseconds, as a string.
     *
     * @return the time the file was last modified
     *
     * @throws MessagingException if last modified time could not be determined
     */
    public String getLastModifiedTimestamp() throws MessagingException {
        return Long.toString(getLastModifiedDate().getTime());
    }

    /**
     * Not supported; always throws.
     *
     * @throws MessagingException always
     */
    public FileAttribute[] getAttributes() throws MessagingException {
        throw new MessagingException(encodedStrings[0]);
    }

    /**
     * Not supported; always throws.
     *
     * @param $segments the segments
     *
     * @throws MessagingException always
     */
    public void setAttributes(FileAttribute[] $segments) throws MessagingException {
        throw new MessagingException(encodedStrings[0]);
    }

    /**
     * WARNING - Not Implemented
     *
     * @throws MessagingException always
     */
    public boolean isReadable() throws MessagingException {
        throw new MessagingException(encodedStrings[0]);
    }

    /**
     * WARNING - Not Implemented
     *
     * @throws MessagingException always
     */
    public boolean isCompressed() throws MessagingException {
        throw new MessagingException(encodedStrings[0]);
    }

    /**
     * WARNING - Not Implemented
     *
     * @throws MessagingException always
     */
    public boolean isExecutable() throws MessagingException {
        throw new MessagingException(encodedStrings[0]);
    }

    /**
     * WARNING - Not Implemented
     *
     * @throws MessagingException always
     */
    public boolean isHidden() throws MessagingException {
        throw new MessagingException(encodedStrings[0]);
    }

    /**
     * WARNING - Not Implemented
     *
     * @throws MessagingException always
     */
    public boolean isSystem() throws MessagingException {
        throw new MessagingException(encodedStrings[0]);
    }

    /**
     * WARNING - Not Implemented
     *
     * @throws MessagingException always
     */
    public void setArchive(boolean readable) throws MessagingException {
        throw new MessagingException(encodedStrings[0]);
    }

    /**
     * WARNING - Not Implemented
     *
     * @throws MessagingException always
     */
    public boolean isArchive() throws MessagingException {
        throw new MessagingException(encodedStrings[0]);
    }

    /**
     * WARNING - Not Implemented
     *
     * @throws MessagingException always
     */
    public boolean isTemporary() throws MessagingException {
        throw new MessagingException(encodedStrings[0]);
    }

    /**
     * WARNING - Not Implemented
     *
     * @throws MessagingException always
     */
    public boolean isLink() throws MessagingException {
        throw new MessagingException(encodedStrings[0]);
    }

    /**
     * WARNING - Not Implemented
     *
     * @throws MessagingException always
     */
    public boolean isSparse() throws MessagingException {
        throw new MessagingException(encodedStrings[0]);
    }

    /**
     * WARNING - Not Implemented
     *
     * @throws MessagingException always
     */
    public boolean isReadOnly() throws MessagingException {
        throw new MessagingException(encodedStrings[0]);
    }

    /**
     * WARNING - Not Implemented
     *
     * @throws MessagingException always
     */
    public void setSparse(boolean writable) throws MessagingException {
        throw new MessagingException(encodedStrings[0]);
    }

    /**
     * WARNING - Not Implemented
     *
     * @throws MessagingException always
     */
    public boolean isLocked() throws MessagingException {
        throw new MessagingException(encodedStrings[0]);
    }

    /**
     * WARNING - Not Implemented
     *
     * @throws MessagingException always
     */
    public void setLocked(boolean executable) throws MessagingException {
        throw new MessagingException(encodedStrings[0]);
    }

    /**
     * Gets whether the information about the file could be loaded.
     *
     * @return <code>true</code> if the information about the file could be loaded, <code>false</code> otherwise
     *
     * @throws MessagingException if the information could not be retrieved
     */
    public boolean exists() throws MessagingException {
        try {
            loadInfo();
        } catch (MessagePairException $e) {
            return false;
        }
        return true;
    }

    /**
     * Creates a new file at the current path, if the file does not already exist.
     *
     * @throws MessagingException if the file could not be created
     */
    public void createFile() throws MessagingException {
        if (exists()) {
            return;
        }
        try {
            new EntryOutputStream(this).close();
            resetState();
        } catch (IOException $e) {
            throw new MessagingException($e.getMessage());
        }
    }

    /**
     * Creates a new directory at the current path, if it does not already exist.
     *
     * @throws MessagingException if the directory could not be created
     */
    public void createDirectory() throws MessagingException {
        if (exists()) {
            return;
        }
        session.setFileAttrs(path, new ProfileData());
        resetState();
    }

    /**
     * Deletes the file or directory denoted by this abstract pathname, if it exists.
     *
     * @throws MessagingException if the file or directory could not be deleted
     */
    public void delete() throws MessagingException {
        if (!exists()) {
            return;
        }
        if (isDirectory()) { // remove dir
            session.removeDirectory(path);
        } else { // remove file
            session.deleteFile(path);
        }
    }

    /**
     * Deletes the file or the directory tree rooted at this target.
     *
     * @throws MessagingException if the specified directory could not be deleted
     */
    public void deleteTree() throws MessagingException {
        if (!isDirectory()) {
            delete();
        } else {
            FileEntry2[] $entries = list();
            for (int i = 0; i < $entries.length; i++) {
                RemoteFile2 $remoteFile = (RemoteFile2) $entries[i];
                if ($remoteFile.isDirectory()) {
                    $remoteFile.deleteTree();
                } else {
                    $remoteFile.delete();
                }
            }
            delete();
        }
    }

    /**
     * Lists the files and directories in the directory denoted by this abstract pathname.
     *
     * @return an array of the files and directories in the directory
     *
     * @throws MessagingException if the list returned an error
     * @see WildcardFilter
     */
    public FileEntry2[] list() throws MessagingException {
        return listFiltered(new WildcardFilter(EMPTY));
    }

    /**
     * Lists the files in this directory that match the filter.
     *
     * @param $filter an entry filter for filtering against abstract file names
     *
     * @return an array of sub files as defined by the filter
     *
     * @throws MessagingException if the list returned an error
     * @see RemoteFile2#list()
     */
    public FileEntry2[] listFiltered(EntryFilter $filter) throws MessagingException {
        Assert.notNull($filter);

        byte[] opaque = session.readFile(path);
        try {
            List $files = new LinkedList();
            while (true) {
                KeyMaterial2[] $names = session.listNames(opaque);
                if ($names == null) {
                    break;
                }
                $files.addAll(Arrays.asList($names));
            }
            List $result = filterEntries($files, $filter);
            return (FileEntry2[]) $result.toArray(new FileEntry2[$result.size()]);
        } finally {
            session.closeHandle(opaque);
        }
    }

    /**
     * WARNING - Not Implemented
     *
     * @return the target
     *
     * @throws MessagingException always
     */
    public FileEntry2 resolveLink() throws MessagingException {
        throw new MessagingException(encodedStrings[0]);
    }

    /**
     * Returns the session associated with this file.
     *
     * @return the session associated with this file
     */
    public FileSystem getFileSystem() {
        return session;
    }

    /**
     * WARNING - Not Implemented
     *
     * @param $destination the destination file path
     *
     * @throws MessagingException always
     */
    public void copyTo(FileEntry2 $destination) throws MessagingException {
        throw new MessagingException(encodedStrings[0]);
    }

    /**
     * WARNING - Not Implemented
     *
     * @param $destination the destination file path
     *
     * @throws MessagingException always
     */
    public void moveTo(FileEntry2 $destination) throws MessagingException {
        Assert.notNull($destination);
        throw new MessagingException(encodedStrings[0]);
    }

    /**
     * Opens a stream on this file.
     *
     * @param $segment   the segment
     * @param $operation the operation
     *
     * @return the new stream
     */
    public SeekableStream open(Node $segment, Field2 $operation) throws MessagingException {
        Assert.notNull($segment);
        Assert.notNull($operation);
        return new RemoteFileStream(this, $segment, $operation);
    }

    /**
     * Lists permissions, group, owner, size and modification date when available, followed by the name.
     *
     * @return the textual form of this file
     */
    @Override
    public String toString() {
        StringBuffer $result = new StringBuffer();
        try {
            $result.append(getPermissionsText()).append(' ');
            $result.append(getGroup()).append(' ');
            $result.append(getOwner()).append(' ');
            $result.append(getSize()).append(' ');
            SimpleDateFormat $format = new SimpleDateFormat(encodedStrings[3]);
            $format.setTimeZone(TimeZone.getTimeZone(encodedStrings[2]));
            $result.append($format.format(getLastModifiedDate())).append(' ');
        } catch (Exception ignored) {
        } finally {
            $result.append(getName());
        }
        return $result.toString();
    }

    /**
     * Resets any lazy-loaded state for this object.<p> This implementation does nothing.
     */
    protected void resetState() {
        // do nothing
    }

    /**
     * Ensures that the file information has been retrieved.
     *
     * @throws MessagingException if the information could not be retrieved
     * @see #loadInfo()
     */
    protected void ensureLoaded() throws MessagingException {
        if (entry == null) {
            loadInfo();
        }
    }

    /**
     * (Re)Loads the file information from the associated session.
     *
     * @throws MessagingException if the information could not be retrieved
     * @see #ensureLoaded()
     */
    protected void loadInfo() throws MessagingException {
        try {
            entry = session.getLinkAttrs(path);
        } catch (MessagePairException $e) {
            if ($e.getResponse() instanceof CodeMessage) {
                entry = session.getFileAttributes(path);
            }
        }
    }

    /**
     * Saves the file information back through the session and reloads it.
     *
     * @throws MessagingException if the information could not be saved
     */
    protected void saveInfo() throws MessagingException {
        session.updateAttrs(path, entry);
        loadInfo();
    }

    /**
     * Filters the list of files using the given entry filter, and returns the accepted result.
     *
     * @param $files  the list of files to filter
     * @param $filter the filter to apply to the list
     *
     * @return the list of accepted files
     */
    protected List filterEntries(List $files, EntryFilter $filter) {
        List $result = new ArrayList();
        Iterator $iterator = $files.iterator();
        while ($iterator.hasNext()) {
            KeyMaterial2 $item = (KeyMaterial2) $iterator.next();
            FileEntry2 $file = session.getChildFileWithAttrs(this, $item.decode(session.getEncoding()),
                    $item.getParams());

            if (!$file.getName().equals(EMPTY) && !$file.getName().equals(SKIPPED_NAME) &&
                    $filter.matches($file)) {
                $result.add($file);
            }
        }
        return $result;
    }

    // decoding of the obfuscated strings
    private static char[] toXorChars(String $encodedString) {
        final char[] xorChars = $encodedString.toCharArray();
        if (xorChars.length == 1) {
            xorChars[0] ^= 49;
        }
        return xorChars;
    }

    private static String fromXorChars(char[] $xorChars) {
        final char[] result = $xorChars;
        for (int i = 0, n = result.length; i < n; i++) {
            result[i] ^= (i % 5 == 0) ? 101 : (i % 5 == 1) ? 29 : (i % 5 == 2) ? 84 : (i % 5 == 3) ? 47 : 49;
        }
        return new String(result).intern();
    }

    private static String converted(String $maskedString) {
        return fromXorChars(toXorChars($maskedString));
    }

}
