/*
 * Abstract, copyable description of a virtual path and its access settings, visited through
 * accept. The full constructor sends every value through the setters, so the path is resolved
 * through PathUtils and null paths or permissions are rejected. The no-argument constructor leaves
 * every field unset for bean-style filling. Equality and hash code use only the stored path and
 * the exact runtime class, so two descriptors of one class with the same path but different flags
 * are equal.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.Copyable;
import com.elrorio.util.Visitable;
import com.elrorio.util.Visitable.VisitorBase;
import com.elrorio.util.Visitable.VisitorException;

public abstract class VirtualFileDescriptor<V extends VisitorBase> implements Visitable<V>, Copyable<VirtualFileDescriptor> {

    private String path;
    private AccessPermissions accessPermissions;
    private boolean secured;
    private boolean denied;
    private boolean indexable;
    private static final String[] strings = new String[] {
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

    protected VirtualFileDescriptor(String path, AccessPermissions accessPermissions, boolean secured, boolean denied, boolean indexable) {
        setPath(path);
        setAccessPermissions(accessPermissions);
        setSecured(secured);
        setDenied(denied);
        setIndexable(indexable);
    }

    protected VirtualFileDescriptor() {
    }

    protected VirtualFileDescriptor(VirtualFileDescriptor descriptor) {
        // Copies through the full constructor, so the source's path is resolved again and the
        // permissions object is shared, not cloned.
        this(descriptor.path, descriptor.accessPermissions, descriptor.secured, descriptor.denied, descriptor.indexable);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        Assert.notNull(path);
        // The resolved form is stored rather than the raw argument, so equals and hashCode compare
        // resolved paths.
        this.path = PathUtils.resolve(PathUtils.empty(), path);
    }

    public AccessPermissions getAccessPermissions() {
        return accessPermissions;
    }

    public void setAccessPermissions(AccessPermissions accessPermissions) {
        Assert.notNull(accessPermissions);
        this.accessPermissions = accessPermissions;
    }

    public boolean isSecured() {
        return secured;
    }

    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    public boolean isDenied() {
        return denied;
    }

    public void setDenied(boolean denied) {
        this.denied = denied;
    }

    public boolean isIndexable() {
        return indexable;
    }

    public void setIndexable(boolean indexable) {
        this.indexable = indexable;
    }

    public abstract Object accept(V visitor) throws VisitorException;

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Comparing with getClass() rather than instanceof keeps a subclass instance from
        // equalling a base-class one, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        VirtualFileDescriptor descriptor = (VirtualFileDescriptor) o;

        return path.equals(descriptor.path);
    }

    public int hashCode() {
        return path.hashCode();
    }

    public String toString() {
        // Prints every field after its label; accessPermissions is printed through its own
        // toString.
        return strings[4] + path + '\'' + strings[0] + accessPermissions + strings[1] + secured + strings[3] + denied + strings[2] + indexable + '}';
    }

    private static char[] xorChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 72);
        }

        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String xorDecode(char s[]) {
        int i = 0;
        // Each char is XORed in place with one of five fixed values chosen by its index modulo 5;
        // the array is overwritten and the result interned.
        for (int j = s.length; j > i; i++) {
            switch (i % 5) {
                case 0:
                    s[i] = (char)(s[i] ^ 29);
                    break;

                case 1:
                    s[i] = (char)(s[i] ^ 94);
                    break;

                case 2:
                    s[i] = (char)(s[i] ^ 80);
                    break;

                case 3:
                    s[i] = (char)(s[i] ^ 58);
                    break;

                default:
                    s[i] = (char)(s[i] ^ 72);
                    break;
            }
        }

        return new String(s).intern();
    }
}
