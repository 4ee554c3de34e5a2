/*
 * Describes a virtual path backed by a local path, adding realPath and a createIfNotExists flag to
 * the inherited settings. accept passes the descriptor to
 * VirtualLocalFileDescriptorVisitor.handle. copy builds a new instance through the copy
 * constructor. toString prints this class's own fields before the inherited description.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.Visitable.VisitorException;

public final class VirtualLocalFileDescriptor extends VirtualFileDescriptor<VirtualLocalFileDescriptorVisitor>  {

    private String realPath;
    private boolean createIfNotExists;
    private static final String[] strings = new String[] {
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

    public VirtualLocalFileDescriptor(String path, AccessPermissions accessPermissions, boolean secured, boolean denied, boolean indexable, String realPath, boolean createIfNotExists) {
        super(path, accessPermissions, secured, denied, indexable);
        setRealPath(realPath);
        setCreateIfNotExists(createIfNotExists);
    }

    public VirtualLocalFileDescriptor(String path, AccessPermissions accessPermissions, String realPath, boolean createIfNotExists) {
        // The short form defaults to not secured, not denied and indexable.
        this(path, accessPermissions, false, false, true, realPath, createIfNotExists);
    }

    public VirtualLocalFileDescriptor() {
        // The bean-style constructor starts with createIfNotExists true, while path, permissions
        // and realPath stay null until they are set.
        createIfNotExists = true;
    }

    public VirtualLocalFileDescriptor(VirtualLocalFileDescriptor descriptor) {
        // Inherited values are read through getters and the copy is rebuilt through the full
        // constructor, so the path is resolved again and realPath is checked for null again.
        this(descriptor.getPath(), descriptor.getAccessPermissions(), descriptor.isSecured(), descriptor.isDenied(), descriptor.isIndexable(), descriptor.realPath, descriptor.createIfNotExists);
    }

    public Object accept(VirtualLocalFileDescriptorVisitor visitor) throws VisitorException {
        return visitor.handle(this);
    }

    public VirtualLocalFileDescriptor copy() {
        return new VirtualLocalFileDescriptor(this);
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        Assert.notNull(realPath);
        this.realPath = realPath;
    }

    public String getName() {
        // The name is the whole stored virtual path, not just its last segment.
        return getPath();
    }

    public boolean getCreateIfNotExists() {
        return createIfNotExists;
    }

    public void setCreateIfNotExists(boolean createIfNotExists) {
        this.createIfNotExists = createIfNotExists;
    }

    public String toString() {
        // This class's fields come first, and the inherited description is appended after the
        // closing brace.
        return strings[0] + realPath + '\'' + strings[1] + createIfNotExists + '}' + super.toString();
    }

    private static char[] xorChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 21);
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
                    s[i] = (char)(s[i] ^ 120);
                    break;

                case 1:
                    s[i] = (char)(s[i] ^ 92);
                    break;

                case 2:
                    s[i] = (char)(s[i] ^ 63);
                    break;

                case 3:
                    s[i] = (char)(s[i] ^ 31);
                    break;

                default:
                    s[i] = (char)(s[i] ^ 21);
                    break;
            }
        }

        return new String(s).intern();
    }
}
