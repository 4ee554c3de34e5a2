/*
 * Workflow action that renames or moves a single file with File.renameTo. Its setters refuse
 * invalid paths through Assert.isValidString before storing them. execute either throws an
 * IOException when the rename fails or fills in resultMessage.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.io.IOException;

public class RenameFileAction extends AbstractAction {

    /**
     * The source and destination are both required FileField descriptors; the shared logging
     * descriptor comes last.
     */
    private static final PropertyDescriptor[] DESCRIPTORS =
            new PropertyDescriptor[]{
                    new PropertyDescriptor(decodeString(xorChars("")), true, new FileField()),
                    new PropertyDescriptor(decodeString(xorChars("")), true, new FileField()),
                    LOG_ACTION_DESCRIPTOR
            };

    private static final String DESCRIPTION = decodeString(xorChars(""));
    private String file;
    private String destinationFile;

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
		// Validation comes before the store, so a rejected path keeps the earlier value of the
		// field.
		Assert.isValidString(file);
		this.file = file;
	}

	public String getDestinationFile() {
		return destinationFile;

	}
	public void setDestinationFile(String destinationFile) {
		Assert.isValidString(destinationFile);
		this.destinationFile = destinationFile;
	}


    @Override
    protected void execute() throws Exception {
        // The local variable hides the file field, which is why the field is read through
        // this.file.
        File file = new File(this.file);
        // A false result, such as a missing source or a target the platform refuses to replace,
        // becomes an IOException; renameTo itself gives no cause.
        if (!file.renameTo(new File(destinationFile))) {
            throw new IOException(strings[2] + file.getAbsolutePath());
        }
        // The message reports the source's old absolute path, because the File object is not
        // updated by the rename.
        resultMessage = strings[0] + file.getAbsolutePath() + strings[1];
    }

    // Applies the single-character key to a one-character obfuscated literal
    private static char[] xorChars(String v) {
        char[] chars = v.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 55;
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
                    mask = 85;
                    break;
                case 1:
                    mask = 110;
                    break;
                case 2:
                    mask = 85;
                    break;
                case 3:
                    mask = 36;
                    break;
                default:
                    mask = 55;
                    break;
            }
            chars[i] = (char)(current ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Used in execute: 0 and 1 surround the path on success, and 2 starts the error text.
     */
    private static final String[] strings = new String[]{
    	decodeString(xorChars("")),
    	decodeString(xorChars("")),
    	decodeString(xorChars(""))
    };

}
