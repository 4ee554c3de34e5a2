/*
 * Validates requests that add or edit a user's virtual path, and checks real directory paths such
 * as a new user's root. A mapping points either to a local directory or to a named resource. A
 * local directory is expanded with the domain name and login through PathRegexpFilter,
 * canonicalised, and must lie within the restriction directory when that resolves. A named
 * resource needs a non-empty resource name and proxy mapping to be allowed. Adds are also rejected
 * when the path already matches an existing descriptor.
 */
package com.elrorio.inet.mft.transport.web.accounts.validator;

import com.elrorio.inet.mft.common.PathRegexpFilter;
import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.accounts.AddVirtualPathMsg;
import com.elrorio.inet.mft.transport.web.accounts.EditVirtualPathMsg;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.StringFilter;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.IOException;

/**
 * Validates VirtualPath messages
 */
public class VirtualPathValidator implements Validator {

    /**
     * Used together with the domain name when expanding paths.
     */
    private String login;
    private String restrictDir;
    private boolean allowProxyMapping;
    /**
     * Existing mappings, used only for the duplicate-path check on adds.
     */
    private VirtualFileDescriptor[] resources;

    private static final String[] messages = new String[]
            {
        /* 0 */ decodeString(xorChars("")),
        /* 1 */ decodeString(xorChars("")),
        /* 2 */ decodeString(xorChars("")),
        /* 3 */ decodeString(xorChars("")),
        /* 4 */ decodeString(xorChars("")),
        /* 5 */ decodeString(xorChars("")),
        /* 6 */ decodeString(xorChars("")),
    };

    //
    // Validator implementation
    //

    public VirtualPathValidator(String login, String restrictDir,
                                boolean allowProxyMapping) {
        // With an empty resources array the duplicate check can never match, as with a user's root
        // path.
        this(login, new VirtualFileDescriptor[0], restrictDir, allowProxyMapping);
    }

    public VirtualPathValidator(String login, VirtualFileDescriptor[] resources, String restrictDir,
                                boolean allowProxyMapping) {
        // restrictDir may be null, which means no containment check.
        Assert.notNull(login);
        this.login = login;
        Assert.notNull(resources);
        this.resources = resources;
        this.restrictDir = restrictDir;
        this.allowProxyMapping = allowProxyMapping;
    }

    /**
     * EditVirtualPathMsg is tested first because edits are passed to the AddVirtualPathMsg-typed
     * validatePath, so an edit is also an add message; reversing the order would apply the
     * duplicate check to edits.
     */
    public void validate(WebMsg msg, ResponseResult response) {
        if (msg instanceof EditVirtualPathMsg) {
                        validate((EditVirtualPathMsg) msg, response);
            return;
        }
        if (msg instanceof AddVirtualPathMsg) {
                        validate((AddVirtualPathMsg) msg, response);
            return;
        }
        throw new IllegalArgumentException(messages[4] + msg);
    }

    public void validate(AddVirtualPathMsg msg, ResponseResult response) {
        String path = msg.getPath();
        if (!(StringTools.isValidString(path))) {
                        response.setErrorKey(messages[1]);
            return;
        }

        // Match is by exact path equality.
        VirtualFileDescriptor descriptor = findDescriptor(path, resources);
        if (!(descriptor == null)) {
                        response.setErrorKey(messages[0], path);
            return;
        }
        validatePath(msg, response);
    }

    public void validate(EditVirtualPathMsg msg, ResponseResult response) {
        validatePath(msg, response);
    }

    public void validateRealPath(String path, AccountMsg msg, ResponseResult response) {
        // An empty path and an unresolvable path share messages[3].
        if (!(StringTools.isValidString(path))) {
            response.setErrorKey(messages[3]);
            return;
        }

        String realPath = resolveLocalPath(path, msg);
        if (realPath == null) {
            response.setErrorKey(messages[3]);
            return;
        }
        // restrictDir is expanded per call with the same domain and login; if it is null or fails
        // to resolve, no containment check is made.
        String restrictPath = resolveLocalPath(restrictDir, msg);
        if (!(restrictPath == null || isInside(realPath, restrictPath))) {
            response.setErrorKey(messages[2], restrictDir);
            return;
        }
    }

    //
    // Helpers
    //

    private void validatePath(AddVirtualPathMsg msg, ResponseResult response) {
        // Real-path mappings skip the resource checks entirely.
        if (msg.isRealPath()) {
            validateRealPath(msg.getRealPath(), msg, response);
            return;
        }

        if (!(StringTools.isValidString(msg.getResource()))) {
            response.setErrorKey(messages[5]);
            return;
        }

        // A resource name is accepted only when proxy mapping is allowed; its existence is not
        // checked here.
        if (!(allowProxyMapping)) {
            response.setErrorKey(messages[6]);
            return;
        }
    }

    private VirtualFileDescriptor findDescriptor(String path, VirtualFileDescriptor[] descriptors) {
        for (VirtualFileDescriptor descriptor : descriptors)
            if (descriptor.getPath().equals(path))
                return descriptor;
        return null;
    }

    //
    // Tools
    //

    // True when path is the directory itself or lies below it, not merely sharing a name prefix
    private static boolean isInside(String path, String directory) {
        if (path.equals(directory))
            return true;
        // Example: directory "/srv/a" gives prefix "/srv/a/", so "/srv/a/x" passes but "/srv/ab/x"
        // fails.
        String prefix = directory.endsWith(File.separator) ? directory : directory + File.separator;
        return path.startsWith(prefix);
    }

    private String resolveLocalPath(String path, AccountMsg msg) {
        // Returns null on null input, on filter failure, or on an IOException during
        // canonicalisation.
        if (path == null)
            return null;

        try {
            path = new PathRegexpFilter(msg.getDomain().getName(), login).apply(path);
            File file = new File(path);
            // Canonicalisation resolves ".." and symbolic links, so "/srv/a/../b" becomes "/srv/b"
            // and fails containment in "/srv/a".
            path = file.getCanonicalPath();
            return path;

        } catch (StringFilter.ProcessException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        // Only one-character strings get this extra XOR with 82.
        if (chars.length == 1) {
            chars[0] ^= 82;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // Each char is XORed with one of five keys chosen by position mod 5; for example,
            // index 7 (7 % 5 == 2) uses 38.
            chars[i] ^= i % 5 == 0 ? 94 : (i % 5 == 1 ? 33 : (i % 5 == 2 ? 38 : (i % 5 == 3 ? 98 : 82)));
        }
        return new String(chars).intern();
    }
}
