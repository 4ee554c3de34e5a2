/*
 * Copies a single file into a destination directory with FileManager.copyPath and then sets a
 * result message with the file's absolute path between encodedStrings[0] and [1]. Both properties
 * pass through Assert.isValidString in their setters. The descriptors pair the file with a
 * FileField and the destination with a DirectoryField, followed by LOG_ACTION_DESCRIPTOR.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileManager;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class CopyFileAction extends AbstractAction {

    private static final String DESCRIPTION;

    private static final PropertyDescriptor[] DESCRIPTORS;

    private static final String[] encodedStrings;

    private String file;
    private String destinationDirectory;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        Assert.isValidString(file);
        this.file = file;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
    }

    @Override
    protected void execute() throws Exception {
        File f = new File(file);
        File destination = new File(destinationDirectory);
        FileManager manager = new FileManager();
        // Any exception from copyPath propagates out of execute, and resultMessage is then left
        // unchanged.
        manager.copyPath(f, destination);
        resultMessage = encodedStrings[0] + f.getAbsolutePath() + encodedStrings[1];
    }

    static {
        DESCRIPTION = CopyFileAction.decodeString(CopyFileAction.xorChars(""));

        encodedStrings = new String[]{
                CopyFileAction.decodeString(CopyFileAction.xorChars("")),
                CopyFileAction.decodeString(CopyFileAction.xorChars(""))
        };

        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(CopyFileAction.decodeString(CopyFileAction.xorChars("")), true, new FileField()),
                new PropertyDescriptor(CopyFileAction.decodeString(CopyFileAction.xorChars("")), true, new DirectoryField()),
                LOG_ACTION_DESCRIPTOR
        };
    }

    /**
     * Only a one-character input has its character XORed with 34; other inputs are returned
     * unchanged.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 34;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5 (123, 5, 73, 35, 34); for
     * example, index 4 uses 34. Returns the interned string.
     */
    private static String decodeString(char[] chars) {
        int i = 0, len = chars.length;
        for (; i < len; ++i) {
            chars[i] ^= i % 5 == 0 ? 123 : i % 5 == 1 ? 5 : i % 5 == 2 ? 73 : i % 5 == 3 ? 35 : 34;
        }
        return new String(chars).intern();
    }
}
