/*
 * Names a set of virtual file resources and keeps that array private by cloning it on every read,
 * write and copy. Groups are equal when their names match exactly.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

public final class Group {

    private String name;
    private VirtualFileDescriptor[] resources;

    public Group(String name, VirtualFileDescriptor[] resources) {
        Assert.notNull(name);
        this.name = name;
        setResources(resources);
    }

    public Group(Group that) {
        this.name = that.name;
        // The array is cloned but the descriptors inside it are shared. A null array here or in
        // setResources throws NullPointerException.
        this.resources = (VirtualFileDescriptor[]) that.resources.clone();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public VirtualFileDescriptor[] getResources() {
        // Callers get a copy, so replacing its entries never changes this group.
        return (VirtualFileDescriptor[]) resources.clone();
    }

    public void setResources(VirtualFileDescriptor[] resources) {
        this.resources = (VirtualFileDescriptor[]) resources.clone();
    }


    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !getClass().equals(o.getClass())) return false;
        final Group group = (Group) o;
        return name.equals(group.name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
