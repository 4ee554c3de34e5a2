/*
 * Workflow action that renames or moves a directory to a configured destination path with
 * File.renameTo. Both paths are checked with Assert.isValidString when set, so a bad value fails
 * at configuration time rather than during execute. execute throws an IOException when the rename
 * reports failure, and otherwise records a result message.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.io.IOException;

public class RenameDirectoryAction extends AbstractAction {


    /**
     * Both the source and the destination are required directory descriptors, followed by the
     * shared log descriptor.
     */
    private static final PropertyDescriptor[] DESCRIPTORS =
            new PropertyDescriptor[]{
                    new PropertyDescriptor(decodeString(xorChars("")), true, new DirectoryField()),
                    new PropertyDescriptor(decodeString(xorChars("")), true, new DirectoryField()),
                    LOG_ACTION_DESCRIPTOR
            };

    private static final String DESCRIPTION = decodeString(xorChars(""));
    private String directory;
    private String destination;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

	public String getDirectory() {
		return directory;
	}
	/**
	 * The check runs before the assignment, so a rejected value leaves the previous directory in
	 * place.
	 */
	public void setDirectory(String directory) {
		Assert.isValidString(directory);
		this.directory = directory;
	}
	public String getDestination() {
		return destination;

	}
	public void setDestination(String destination) {
		Assert.isValidString(destination);
		this.destination = destination;
	}

    @Override
    protected void execute() throws Exception {
        File file = new File(directory);
        // renameTo only returns false and gives no reason; whether a move across file systems or
        // onto an existing target works depends on the platform.
        if (!file.renameTo(new File(destination))) {
            // The error text carries only the source path, not the destination.
            throw new IOException(strings[2] + file.getAbsolutePath());
        }
        // file still holds the old path after a successful rename, because a File is only a path,
        // so the message names the directory as it was before the move.
        resultMessage = strings[0] + file.getAbsolutePath() + strings[1];
    }

    // Applies the single-character key to a one-character obfuscated literal
    private static char[] xorChars(String v) {
        char[] chars = v.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 29;
        }
        return chars;
    }

    // XOR-decodes an obfuscated literal with a repeating five-value key
    private static String decodeString(char[] chars) {
        for(int i = 0, size = chars.length; size > i; i++) {
            char current = chars[i];
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 15;
                    break;
                case 1:
                    mask = 104;
                    break;
                case 2:
                    mask = 78;
                    break;
                case 3:
                    mask = 21;
                    break;
                default:
                    mask = 29;
                    break;
            }
            chars[i] = (char)(current ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Index 0 and index 1 frame the success message and index 2 prefixes the failure message in
     * execute.
     */
    private static final String[] strings = new String[]{
    	decodeString(xorChars("")),
    	decodeString(xorChars("")),
    	decodeString(xorChars(""))
    };

}
