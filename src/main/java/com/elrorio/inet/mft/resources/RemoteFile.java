package com.elrorio.inet.mft.resources;

import com.elrorio.FileInfo3;
import com.elrorio.RemoteFileSystem;
import com.elrorio.SessionException;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.AbstractVirtualFile;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;
import com.elrorio.util.IOTools;
import com.elrorio.util.Visitable;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.ResourcePool;
import com.elrorio.util.resources.ResourcePool$AllocationException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

/**
 * <p>Represents a file on a remote server accessed through a pooled file transfer resource.</p>
 */
public final class RemoteFile extends AbstractVirtualFile<RemoteFile$Visitor> {

    private final ResourceDescriptor resourceDescriptor;
    private final ResourcePool pool;
    private final String realPath;
    private Boolean directory;

    /**
     * <p>Creates virtual file backed by the remote path <code>realPath</code>.</p>
     *
     * @param virtualFileDescriptor descriptor used to build this object
     * @param resourceDescriptor descriptor of the remote resource
     * @param pool pool the remote resources are allocated from
     * @param realPath path of the file on the remote resource
     */
    public RemoteFile(VirtualRemoteFileDescriptor virtualFileDescriptor, ResourceDescriptor resourceDescriptor, ResourcePool pool, String realPath) {
        super(virtualFileDescriptor);
        Assert.notNull(resourceDescriptor);
        this.resourceDescriptor = resourceDescriptor;
        Assert.notNull(pool);
        this.pool = pool;
        Assert.notNull(realPath);
        this.realPath = realPath;
    }

    /**
     * @param visitor visitor which will handle this virtual file
     * @return result of operation led by <code>visitor</code> on this object
     * @throws Visitable.VisitorException may throw if handling cannot be performed because of some problems
     */
    public Object accept(RemoteFile$Visitor visitor) throws Visitable.VisitorException {
        return visitor.handle(this);
    }

    /**
     * @see VirtualFile#createSuccessor(String)
     */
    public VirtualFile createSuccessor(String name) {
        String suit = PathUtils.resolve(path, name);
        if (path.equals(suit)) {
            return this;
        }

        VirtualRemoteFileDescriptor virtualDescriptor = new VirtualRemoteFileDescriptor();
        virtualDescriptor.setPath(suit);
        virtualDescriptor.setAccessPermissions(accessPermissions);
        virtualDescriptor.setSecured(this.secured);
        virtualDescriptor.setDenied(this.denied);
        virtualDescriptor.setIndexable(this.indexable);

        String n = suit.substring(path.length());
        String realInfix = (n.startsWith("") ? "" : "") + n;
        String realSuit = realPath + realInfix;

        return new RemoteFile(virtualDescriptor, resourceDescriptor, pool, realSuit);
    }

    /**
     * @see VirtualFile#exists()
     */
    public boolean exists() {
        if (realPath.equals("")) {
            return true;
        }
        FileTransferResource resource = null;
        try {
            try {
                resource = allocateResource();
                resource.asTransfer().getModifiedDate(realPath).getTime();
                return true;
            } catch (SessionException notFound) {
                try {
                    list(resource);
                    return true;
                } catch (Exception alsoNotFound) {
                    return false;
                }
            } catch (Throwable exists) {
                return false;
            }
        } finally {
            releaseResource(resource);
        }
    }

    /**
     * @see VirtualFile#isDirectory()
     */
    public boolean isDirectory() {
        if (realPath.equals("")) {
            return true;
        }
        if (directory != null) {
            return directory;
        }

        FileTransferResource resource = null;
        try {
            resource = allocateResource();

            String expectedDirectory = resource.asTransfer().getCurrentDirectory();
            try {
                resource.asTransfer().setRemoteDirectory(realPath);
                return directory = true;
            } catch (SessionException notValid) {
                return directory = false;
            } finally {
                resource.asTransfer().setRemoteDirectory(expectedDirectory);
            }
        } catch (Exception e) {
            closeResource(resource);
        } finally {
            releaseResource(resource);
        }
        return directory = false;
    }

    /**
     * @see VirtualFile#getLength()
     */
    public long getLength() {
        FileTransferResource resource = null;
        try {
            resource = allocateResource();
            return resource.asTransfer().getFileSize(realPath);
        } catch (Exception e) {
            return 0L;
        } finally {
            releaseResource(resource);
        }
    }

    /**
     * @see VirtualFile#getModificationTime()
     */
    public long getModificationTime() {
        if (realPath.equals("")) {
            return System.currentTimeMillis();
        }
        FileTransferResource resource = null;
        try {
            resource = allocateResource();
            return resource.asTransfer().getModifiedDate(realPath).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        } finally {
            releaseResource(resource);
        }
    }

    /**
     * @see VirtualFile#setModificationTime(long)
     */
    public void setModificationTime(long timestamp) throws IOException {
        FileTransferResource resource = null;
        try {
            resource = allocateResource();
            resource.asTransfer().setModifiedDate(realPath, new Date(timestamp));
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            releaseResource(resource);
        }
    }

    /**
     * @see VirtualFile#createUniqueFile(String)
     */
    public VirtualFile createUniqueFile(String prefix) throws IOException {
        int checkMode = ReverseProxyUpdatedEvent.directoryCheckMode;
        FileTransferResource resource = null;
        RemoteFile file;
        try {
            InputStream in = new ByteArrayInputStream(new byte[0]);
            resource = allocateResource();

            String currentDirectory = resource.asTransfer().getCurrentDirectory();
            resource.asTransfer().setRemoteDirectory(realPath);
            String name = resource.asTransfer().readStream(in, prefix);
            resource.asTransfer().setRemoteDirectory(currentDirectory);

            VirtualRemoteFileDescriptor vd = new VirtualRemoteFileDescriptor();
            vd.setPath(PathUtils.resolve(path, name));
            vd.setAccessPermissions(new AccessPermissions(accessPermissions));
            vd.setSecured(this.secured);
            vd.setDenied(this.denied);
            vd.setIndexable(this.indexable);

            file = new RemoteFile(vd, resourceDescriptor, pool, realPath + "" + name);
        } catch (Exception e) {
            closeResource(resource);
            throw IOTools.ioException(e);
        } finally {
            releaseResource(resource);
        }
        if (checkMode != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
        return file;
    }

    /**
     * @see VirtualFile#delete(boolean)
     */
    public void delete(boolean throwErrorOnDirectoryNotEmpty) throws IOException {
        FileTransferResource resource = null;
        boolean directory = isDirectory();
        if (directory && !accessPermissions.isDirectoryDeletionAllowed()
                || !directory && !accessPermissions.isFileDeletionAllowed()) {
            throw new SecurityException();
        }
        try {
            resource = allocateResource();
            if (directory) {
                resource.asTransfer().createDirectory(realPath, throwErrorOnDirectoryNotEmpty);
                if (ReverseProxyUpdatedEvent.directoryCheckMode != 0) {
                    resource.asTransfer().deleteFile(realPath);
                }
            } else {
                resource.asTransfer().deleteFile(realPath);
            }
            this.directory = false;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            releaseResource(resource);
        }
    }

    /**
     * @see VirtualFile#createDirectory()
     */
    public void createDirectory() throws IOException {
        if (!accessPermissions.isDirectoryMakingAllowed()) {
            throw new SecurityException();
        }
        FileTransferResource resource = null;
        try {
            resource = allocateResource();
            resource.asTransfer().setHost(realPath);
            directory = true;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            releaseResource(resource);
        }
    }

    /**
     * @see VirtualFile#rename(VirtualFile)
     */
    public void rename(VirtualFile vf) throws IOException {
        if (!(vf instanceof RemoteFile)) {
            throw new IOException(encryptedStrings[2]);
        }

        RemoteFile se = (RemoteFile) vf;
        if (!se.getResourceDescriptor().equals(resourceDescriptor)) {
            throw new IOException(encryptedStrings[3]);
        }

        if (realPath.equals(se.realPath)) {
            return;
        }

        AccessPermissions dap = vf.getAccessPermissions();
        boolean directory = isDirectory();
        if ((!directory && accessPermissions.isFileDeletionAllowed() && dap.isFileUploadingAllowed())
                || (directory && accessPermissions.isDirectoryDeletionAllowed() && dap.isDirectoryMakingAllowed())) {
            FileTransferResource resource = null;
            try {
                resource = allocateResource();
                resource.asTransfer().rename(realPath, se.realPath);
            } catch (Exception e) {
                throw IOTools.ioException(e);
            } finally {
                releaseResource(resource);
            }
            return;
        }

        throw new IOException();
    }

    /**
     * @see VirtualFile#list()
     */
    public FileInfo[] list() throws IOException {
        return list(new FileInfo.NullFilter());
    }

    /**
     * @see VirtualFile#list(FileInfo.Filter)
     */
    public FileInfo[] list(FileInfo.Filter filter) throws IOException {
        int checkMode = ReverseProxyUpdatedEvent.directoryCheckMode;
        if (!isDirectory()) {
            throw new IOException(encryptedStrings[1]);
        }
        FileTransferResource resource = null;
        try {
            resource = allocateResource();

            List list = CollectionTools.newLinkedList();
            Enumeration it = list(resource);
            while (it.hasMoreElements()) {
                FileInfo3 pf = (FileInfo3) it.nextElement();
                if (isValidForList(pf)) {
                    FileInfo fi = asFileInfo(pf);
                    if (filter.accepts(fi)) {
                        list.add(fi);
                    }
                }
                if (checkMode != 0) {
                    break;
                }
            }

            return (FileInfo[]) list.toArray(new FileInfo[list.size()]);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            releaseResource(resource);
        }
    }

    /**
     * @see VirtualFile#getInputStream(long)
     */
    public InputStream getInputStream(long position) throws IOException {
        FileTransferResource resource = null;
        try {
            resource = allocateResource();
            return new RemoteFile$ResourceInputStream(resource, realPath, position, pool);
        } catch (Exception e) {
            closeResource(resource);
            throw IOTools.ioException(e);
        }
    }

    /**
     * @see VirtualFile#getOutputStream(long)
     */
    public OutputStream getOutputStream(long position) throws IOException {
        FileTransferResource resource = null;
        try {
            resource = allocateResource();
            return new RemoteFile$ResourceOutputStream(resource, realPath, position, pool);
        } catch (Exception e) {
            closeResource(resource);
            throw IOTools.ioException(e);
        }
    }

    /**
     * @see VirtualFile#asFileInfo()
     */
    public FileInfo asFileInfo() {
        boolean directory = isDirectory();
        return new FileInfo(
            getName(),
            directory ? 'd' : '-',
            directory ? 3 : 1,
            directory ? 0L : getLength(),
            "",
            "", getModificationTime(), true, true, true
        );
    }

    /**
     * @return resource descriptor used to build this file object
     */
    public ResourceDescriptor getResourceDescriptor() {
        return resourceDescriptor;
    }

    // ======================================== privates ========================================

    private FileTransferResource allocateResource() throws ResourcePool$AllocationException {
        return (FileTransferResource) pool.allocate(resourceDescriptor);
    }

    private void releaseResource(FileTransferResource resource) {
        if (resource != null) {
            pool.release(resource);
        }
    }

    private void closeResource(FileTransferResource resource) {
        if (resource != null) {
            resource.close();
        }
    }

    private Enumeration list(FileTransferResource resource) throws SessionException {
        RemoteFileSystem fileTransfer = resource.asTransfer();
        String prevDirectory = null;
        if (!realPath.equals("")) {
            prevDirectory = fileTransfer.getCurrentDirectory();
            fileTransfer.setRemoteDirectory(realPath);
        }
        try {
            return resource.asTransfer().listFiles();
        } catch (Throwable e) {
            throw new SessionException(e.toString());
        } finally {
            if (prevDirectory != null) {
                fileTransfer.setRemoteDirectory(prevDirectory);
            }
        }
    }

    private boolean isValidForList(FileInfo3 pf) {
        return pf.getName() != null && !pf.getName().equals(encryptedStrings[0]) && !pf.getName().equals("");
    }

    private FileInfo asFileInfo(FileInfo3 pf) {
        FileInfo fi = new FileInfo();
        fi.setName(pf.getName());
        fi.setLength(pf.getSize());
        fi.setType(pf.isDirectory() ? 'd' : '-');
        fi.setModificationTime(pf.getModified().getTime());
        fi.setReadable(pf.isSelected());
        fi.setWritable(pf.isVisible());
        return fi;
    }

    private static final String[] encryptedStrings;
    private static String decodeString(char[] arr) {
        int count = arr.length;
        char[] copy = arr;
        for (int i = 0; count > i; i++) {
            int key;
            switch (i % 5) {
                case 0: key = '\u0005'; break;
                case 1: key = 'e'; break;
                case 2: key = 's'; break;
                case 3: key = '6'; break;
                default: key = 107;
            }
            copy[i] = (char)(copy[i] ^ key);
        }

        return new String(copy).intern();
    }
    static {
        encryptedStrings = new String[] {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
        };
    }

    private static char[] encodeChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 107;
        }

        return arr;
    }
}
