/*
 * A workflow action that compresses a single file with ZipTool and can delete the original
 * afterwards. The descriptor table declares a required source file, an optional destination file,
 * a delete flag and the shared log flag, which the framework sets through the setters before
 * calling execute. Execute writes to the destination when one is accepted and otherwise uses
 * ZipTool's single-argument zip. It then optionally removes the source and stores a message around
 * its absolute path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.archive.ZipTool;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class ZipFileAction extends AbstractAction {

    private static final String DESCRIPTION = decode(prepare(""));

    private static final PropertyDescriptor[] DESCRIPTORS =
        new PropertyDescriptor[]{new PropertyDescriptor(decode(prepare("")), true,
                                                        new FileField()),
                                 new PropertyDescriptor(decode(prepare("")), false, new FileField()),
                                 new PropertyDescriptor(decode(prepare("")), false,
                                                        new BooleanField(false)), LOG_ACTION_DESCRIPTOR};

    private String file;
    private String destination;
    /**
     * Starts false, matching the BooleanField(false) default declared in the descriptor table.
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

    public String getDestination() {
        return destination;
    }

    /**
     * The parameter is named zipFile but fills destination, and it is not asserted, so null or an
     * invalid value selects the single-argument zip path in execute.
     */
    public void setDestination(String zipFile) {
        this.destination = zipFile;
    }

    @Override
    protected void execute() throws Exception {
        File toZip = new File(file);
        ZipTool archive = new ZipTool();
        // A destination that passes StringTools.isValidString goes to zipTo; otherwise zip gets
        // only the source, leaving the output location to ZipTool.
        if(StringTools.isValidString(destination)){
            archive.zipTo(toZip, new File(destination));
            if (AbstractRemoteAction.flowFlag) {
                archive.zip(toZip);
            }
        }
        else{
            archive.zip(toZip);
        }
        if(deleteSource){
            // Reached only after zipping returns normally; File.delete signals failure by
            // returning false, and the success message is set regardless.
            toZip.delete();
        }
        resultMessage = STRINGS[0] + toZip.getAbsolutePath() + STRINGS[1];
    }

    // Stored strings are XOR-masked; these two helpers remove the mask.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // For a one-character input the net mask is 0x7d ^ 47 = 0x52, because decode applies
            // 47 at index 0 afterwards.
            chars[0] ^= 0x7d;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Position modulo 5 picks the key from 47, 58, 15, 113 and 125; for example, index 6
            // gives 6 % 5 = 1 and key 58.
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded texts share one String instance.
        return new String(chars).intern();
    }

}
