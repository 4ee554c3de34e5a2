/*
 * A workflow action that compresses a directory with ZipTool and can then delete it recursively.
 * The descriptor table declares a required source directory, an optional destination file, a
 * delete flag and the shared log flag, which the framework fills through the setters before
 * calling execute. Execute chooses between writing to the given destination and ZipTool's
 * single-argument zip, then deletes the source if asked. It finishes by storing a message around
 * the directory's absolute path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.archive.ZipTool;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class ZipDirectoryAction extends AbstractAction {

    private static final String DESCRIPTION = decode(prepare(""));

    private static final PropertyDescriptor[] DESCRIPTORS =
        new PropertyDescriptor[]{new PropertyDescriptor(decode(prepare("")), true,
                                                        new DirectoryField()),
                                 new PropertyDescriptor(decode(prepare("")), false, new FileField()),
                                 new PropertyDescriptor(decode(prepare("")), false,
                                                        new BooleanField(false)), LOG_ACTION_DESCRIPTOR};

    private String directory;
    private String destination;
    /**
     * Defaults to false, consistent with the BooleanField(false) default in the descriptor table.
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

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        // Not asserted, so null or an invalid value is accepted and later sends execute to the
        // single-argument zip branch.
        this.destination = destination;
    }

    @Override
    protected void execute() throws Exception {
        // This local shadows the field, which is why the string path is read through
        // this.directory; a null field makes this constructor throw.
        File directory = new File(this.directory);
        ZipTool archive = new ZipTool();
        // A destination accepted by StringTools.isValidString is passed to zipTo; otherwise zip
        // receives only the source and the output location is left to ZipTool.
        if(StringTools.isValidString(destination)){
            archive.zipTo(directory, new File(destination));
            if (AbstractRemoteAction.flowFlag) {
                archive.zip(directory);
            }
        }
        else{
            archive.zip(directory);
        }

        // Reached only if zipping returned normally, so an exception from ZipTool keeps the source
        // directory.
        deleteSource(directory);
        // The fragment order here is the reverse of the other actions: STRINGS[1] precedes the
        // path and STRINGS[0] follows it.
        resultMessage = STRINGS[1] + directory.getAbsolutePath() + STRINGS[0];
    }

    private void deleteSource(File dir) {
        if(!deleteSource)
            return;

        FileTools.delete(dir, true);
    }

    // Stored strings are XOR-masked; these two helpers remove the mask.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // A one-character input ends up XORed with 0x5f ^ 60 = 0x63, because decode applies 60 at
        // index 0 after this step.
        if (chars.length == 1) {
            chars[0] ^= 0x5f;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Position modulo 5 selects the key from 60, 14, 126, 122 and 95; index 5 wraps back
            // to 60.
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
