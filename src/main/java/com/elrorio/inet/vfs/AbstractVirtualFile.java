/*
 * Holds what every virtual file shares: a normalized virtual path, access permissions and the
 * secured, denied and indexable flags, all read once from a VirtualFileDescriptor. Containment and
 * identity are decided by comparing path strings alone, and LocalVirtualFile adds the real file
 * operations on top.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;

public abstract class AbstractVirtualFile<V extends Visitable.VisitorBase> implements VirtualFile<V> {
    protected final String path;
    protected final AccessPermissions accessPermissions;
    protected final boolean secured;
    protected final boolean denied;
    protected boolean indexable;

    //-- Constructors --------------------------------------------------------

    protected AbstractVirtualFile(VirtualFileDescriptor descriptor) {
        // The descriptor path goes through the same PathUtils.resolve call as covers(String), so
        // stored and queried paths are in one form.
        path = PathUtils.resolve(PathUtils.empty(), descriptor.getPath());
        Assert.notNull(descriptor.getAccessPermissions());
        accessPermissions = descriptor.getAccessPermissions();
        secured = descriptor.isSecured();
        denied = descriptor.isDenied();
        indexable = descriptor.isIndexable();
    }

    //-- VirtualFile Interface -----------------------------------------------

    public String getName() {
        return PathUtils.baseName(path);
    }

    public String getPath() {
        return path;
    }

    public AccessPermissions getAccessPermissions() {
        // Returns a new AccessPermissions built from the held one, not the field itself.
        return new AccessPermissions(accessPermissions);
    }

    public boolean isSecured() {
        return secured;
    }

    public boolean isDenied() {
        return denied;
    }

    public boolean isIndexable() {
        return indexable;
    }

    //-- Runtime Behavior ----------------------------------------------------

    public boolean covers(VirtualFile other) {
        // The separator is appended before the prefix test, so a root at pub covers pub and pub
        // followed by the separator and more, but not pubs.
        return path.equals(other.getPath()) ||
                other.getPath().startsWith(path + PathUtils.separator());
    }

    public boolean covers(String relativePath) {
        String path1 = PathUtils.resolve(PathUtils.empty(), relativePath);
        return path.equals(path1) ||
                path1.startsWith(path + PathUtils.separator());
    }

    public boolean isSameFileAs(VirtualFile other) {
        // Only the virtual path is compared; the backing storage is not looked at.
        return path.equals(other.getPath());
    }

    public String toString() {
        return path;
    }
}
