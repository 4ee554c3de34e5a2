/*
 * Copies a directory with FileManager.copyDirectory and then records a result message built around
 * the source's absolute path. The copy property decides the boolean flag passed to copyDirectory:
 * it is true only when copy equals DIRECTORY_AND_CONTENTS. The descriptors' choice field offers
 * DIRECTORY_AND_CONTENTS and CONTENTS, and all strings come from decodeString(xorChars(...)) in
 * the static initializer.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileManager;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

public class CopyDirectoryAction extends AbstractAction {

    private static final String CONTENTS;
    private static final String DESCRIPTION;
    private static final String DIRECTORY_AND_CONTENTS;

    private static final PropertyDescriptor[] DESCRIPTORS;
    private static final String[] encodedStrings;
    /**
     * Not validated by setCopy. Null or any value other than DIRECTORY_AND_CONTENTS, including
     * CONTENTS, makes the copy flag false.
     */
    private String copy;
    private String destinationDirectory;
    private String directory;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getCopy() {
        return copy;
    }

    public void setCopy(String copy) {
        this.copy = copy;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        Assert.isValidString(destinationDirectory);
        this.destinationDirectory = destinationDirectory;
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
        File src = new File(directory);
        File destination = new File(destinationDirectory);
        FileManager manager = new FileManager();
        // Calling equals on the constant means a null copy gives false instead of a
        // NullPointerException.
        manager.copyDirectory(src, destination, DIRECTORY_AND_CONTENTS.equals(copy));
        // encodedStrings[0] and [1] are the prefix and suffix around the source path; the message
        // is set only if copyDirectory returned without throwing.
        resultMessage = encodedStrings[0] + src.getAbsolutePath() + encodedStrings[1];
    }

    static {
        DESCRIPTION = CopyDirectoryAction.decodeString(CopyDirectoryAction.xorChars(""));
        // DIRECTORY_AND_CONTENTS and CONTENTS must be assigned before DESCRIPTORS, whose choice
        // array reads them.
        DIRECTORY_AND_CONTENTS = CopyDirectoryAction.decodeString(CopyDirectoryAction.xorChars(""));
        CONTENTS = CopyDirectoryAction.decodeString(CopyDirectoryAction.xorChars(""));

        encodedStrings = new String[]{
                CopyDirectoryAction.decodeString(CopyDirectoryAction.xorChars("")),
                CopyDirectoryAction.decodeString(CopyDirectoryAction.xorChars(""))
        };

        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(CopyDirectoryAction.decodeString(CopyDirectoryAction.xorChars("")), true, new DirectoryField()),
                new PropertyDescriptor(CopyDirectoryAction.decodeString(CopyDirectoryAction.xorChars("")), true, new DirectoryField()),
                new PropertyDescriptor(CopyDirectoryAction.decodeString(CopyDirectoryAction.xorChars("")), true, new ChoiceField(new String[]{
                        DIRECTORY_AND_CONTENTS, CONTENTS
                })),
                LOG_ACTION_DESCRIPTOR
        };
    }

    /**
     * Only a one-character input has its character XORed with 28; other inputs are returned as a
     * plain char array.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 28;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5 (33, 8, 18, 74, 28); index 3
     * uses 74 and index 5 wraps back to 33. Returns the interned string.
     */
    private static String decodeString(char[] chars) {
        int i = 0, len = chars.length;
        for (; i < len; ++i) {
            chars[i] ^= i % 5 == 0 ? 33 : i % 5 == 1 ? 8 : i % 5 == 2 ? 18 : i % 5 == 3 ? 74 : 28;
        }
        return new String(chars).intern();
    }
}
