package com.elrorio.inet.mft.resources;

import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.Visitable.VisitorException;

/**
 * A virtual folder served from a remote resource (an FTP, SFTP or WebDAV server),
 * named by the resource's name.
 */
public final class VirtualRemoteFileDescriptor extends VirtualFileDescriptor<VirtualRemoteFileDescriptor$Visitor> {

    private String name;

    public VirtualRemoteFileDescriptor(String path, AccessPermissions accessPermissions, boolean secured,
                                       boolean denied, boolean indexable, String name) {
        super(path, accessPermissions, secured, denied, indexable);
        setName(name);
    }

    public VirtualRemoteFileDescriptor() {
    }

    public VirtualRemoteFileDescriptor(VirtualRemoteFileDescriptor descriptor) {
        super(descriptor);
        name = descriptor.name;
    }

    public Object accept(VirtualRemoteFileDescriptor$Visitor visitor) throws VisitorException {
        return visitor.handle(this);
    }

    public VirtualRemoteFileDescriptor copy() {
        return new VirtualRemoteFileDescriptor(this);
    }

    /**
     * @return the name of the remote resource
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String toString() {
        return name + ' ' + super.toString();
    }
}
