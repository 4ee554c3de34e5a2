/*
 * A workflow action that extracts a zip archive into a directory and can delete the archive
 * afterwards. The descriptor table declares a required archive file, a required target directory,
 * an optional delete flag and the shared log flag; the framework fills these through the setters
 * and then calls execute. Execute hands both paths to ZipTool and deletes the archive only when
 * asked. It then stores a message built from two decoded fragments around the archive's absolute
 * path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.archive.ZipTool;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class UnzipFileAction extends AbstractAction {

    private static final String DESCRIPTION = decode(prepare(""));

    private static final PropertyDescriptor[] DESCRIPTORS =
        new PropertyDescriptor[]{new PropertyDescriptor(decode(prepare("")), true,
                                                        new FileField()),
                                 new PropertyDescriptor(decode(prepare("")), true,
                                                        new DirectoryField()),
                                 new PropertyDescriptor(decode(prepare("")), false,
                                                        new BooleanField(false)), LOG_ACTION_DESCRIPTOR};

    private String file;
    private String destinationDirectory;
    /**
     * Starts false, matching the BooleanField(false) default declared for this property in the
     * descriptor table.
     */
    private boolean deleteSource = false;
    private final static String[] STRINGS;

    static {
        STRINGS = new String[]{decode(prepare("")), decode(prepare(""))};
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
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
        // Both fields must have been set; a null path makes the File constructor throw a
        // NullPointerException before any extraction starts.
        File output = new File(file);
        File destination = new File(destinationDirectory);
        // Any exception from the extraction propagates out of execute before the delete step, so a
        // failed unzip never removes the archive.
        new ZipTool().unzip(output, destination);
        if(deleteSource){
            // File.delete reports failure through its boolean result rather than an exception;
            // execute sets the result message either way.
            output.delete();
        }
        resultMessage = STRINGS[0] + output.getAbsolutePath() + STRINGS[1];
    }

    // Stored strings are XOR-masked; these two helpers remove the mask.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // For a one-character input the net mask is 0x0a ^ 83 = 0x59, since decode applies 83 at
        // index 0 after this step.
        if (chars.length == 1) {
            chars[0] ^= 0xa;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys cycle by index modulo 5 through 83, 117, 30, 29 and 10; for example, index 7
            // gives 7 % 5 = 2 and key 30.
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal decoded texts share a single String instance.
        return new String(chars).intern();
    }
}
