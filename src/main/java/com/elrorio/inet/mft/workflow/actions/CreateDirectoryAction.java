/*
 * Ensures a directory exists at the configured path, creating it and any missing parents with
 * mkdirs. An IOException is thrown if creation fails or the path is a regular file. On success, a
 * result message around the absolute path is recorded. The description, messages and the single
 * DirectoryField descriptor are built in the static initializer.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.io.IOException;

public class CreateDirectoryAction extends AbstractAction {
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private static final String[] encodedStrings;
    private String directory;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    @Override
    protected void execute() throws Exception {
        File dir = new File(directory);
        // Cases: a missing path goes to mkdirs and fails only if mkdirs returns false; an existing
        // directory skips mkdirs and passes; an existing regular file skips mkdirs, but isFile is
        // true, so it fails.
        if ((!dir.exists() && !dir.mkdirs())
          || dir.isFile()) {
            throw new IOException(encodedStrings[2] + dir.getAbsolutePath());
        }
        // Reached for both a newly created directory and one that already existed.
        resultMessage = encodedStrings[1] + dir.getAbsolutePath() + encodedStrings[0];
    }

    static {
        DESCRIPTION = CreateDirectoryAction.decodeString(CreateDirectoryAction.xorChars(""));

        encodedStrings = new String[]{
                CreateDirectoryAction.decodeString(CreateDirectoryAction.xorChars("")),
                CreateDirectoryAction.decodeString(CreateDirectoryAction.xorChars("")),
                CreateDirectoryAction.decodeString(CreateDirectoryAction.xorChars(""))
        };

        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(CreateDirectoryAction.decodeString(CreateDirectoryAction.xorChars("")), true, new DirectoryField()),
                LOG_ACTION_DESCRIPTOR
        };
    }

    /**
     * Only a one-character input has its character XORed with 99.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 99;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5 (28, 115, 17, 89, 99); index 1
     * uses 115. Returns the interned string.
     */
    private static String decodeString(char[] chars) {
        int i = 0, len = chars.length;
        for (; i < len; ++i) {
            chars[i] ^= i % 5 == 0 ? 28 : i % 5 == 1 ? 115 : i % 5 == 2 ? 17 : i % 5 == 3 ? 89 : 99;
        }
        return new String(chars).intern();
    }
}
