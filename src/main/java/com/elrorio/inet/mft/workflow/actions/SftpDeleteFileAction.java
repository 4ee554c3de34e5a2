/*
 * Deletes files on an SFTP server: one file through deleteFile, or, when regularExpression is set,
 * whatever removeAll selects for fileName. execute connects, changes into remoteDirectory only
 * when it is usable, runs the chosen delete, and builds a result message from a different pair of
 * STRINGS fragments for each branch. The finally block disconnects and closes the log stream on
 * every exit, including a failed connect.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.session.FtpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

/**
 * Deletes file on a SFTP (SSH File Transfer Protocol) Server.
 */
public class SftpDeleteFileAction extends AbstractSshAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private static final String[] STRINGS;

    /**
     * Resolved against remoteDirectory when that is set, otherwise against the directory the
     * session starts in.
     */
    private String fileName;
    private String remoteDirectory;
    /**
     * Chooses between deleteFile and removeAll in execute.
     */
    private boolean regularExpression;

    {
        // Every new instance starts in single-file mode until setRegularExpression(true) is
        // called.
        regularExpression = false;
    }

    static {
        DESCRIPTION = decode(unmask(""));
        STRINGS = new String[]{
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask(""))
        };
        // Built once and shared by all instances through getPropertyDescriptors; it ends with the
        // base class's log descriptor.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decode(unmask("")), true),
                new PropertyDescriptor(decode(unmask("")), true, new IntegerField(22, 1, 65535, 1)),
                new PropertyDescriptor(decode(unmask("")), true),
                new PropertyDescriptor(decode(unmask("")), false, new PasswordField()),
                new PropertyDescriptor(decode(unmask("")), false, new FileField()),
                new PropertyDescriptor(decode(unmask("")), false, new PasswordField()),
                new PropertyDescriptor(decode(unmask("")), true),
                new PropertyDescriptor(decode(unmask("")), false),
                new PropertyDescriptor(decode(unmask("")), true, new BooleanField(false)),
                new PropertyDescriptor(decode(unmask("")), false, new FileField()),
                LOG_ACTION_DESCRIPTOR
        };
    }

    /**
     * Returns array of property descriptors
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    /**
     * Returns description of action
     */
    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Sets file name
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Answers file name
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Sets if remove multiple files with a file mask.
     */
    public void setRegularExpression(boolean regularExpression) {
        this.regularExpression = regularExpression;
    }

    /**
     * Answers if remove multiple files with a file mask.
     */
    public boolean isRegularExpression() {
        return regularExpression;
    }

    /**
     * Remote directory containing the file to delete.
     */
    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    /**
     * Remote directory containing the file to delete.
     */
    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    /**
     * Instructs concrete action to execute business logic.
     */
    @Override
    protected void execute() throws Exception {
        FtpClient ftpClient = createSftp();

        try {
            ftpClient.connect();
            // The directory is changed only when StringTools.isValidString accepts the value;
            // otherwise the delete runs in the session's starting directory.
            if (StringTools.isValidString(remoteDirectory)) {
                ftpClient.changeDirectory(remoteDirectory);
            }
            if (regularExpression) {
                // fileName goes to removeAll unchanged; this action does no matching of its own.
                ftpClient.removeAll(fileName);
                // Pattern deletes wrap the name in STRINGS[3] and STRINGS[0], and single deletes
                // use STRINGS[1] and STRINGS[2], so the fragments are not interchangeable.
                resultMessage = STRINGS[3] + fileName + STRINGS[0];
            } else {
                ftpClient.deleteFile(fileName);
                resultMessage = STRINGS[1] + fileName + STRINGS[2];
            }
        } finally {
            // The session is closed even when changeDirectory or a delete throws.
            ftpClient.disconnect();
            IOTools.close(ftpClient.getLogStream());
        }
    }

    private static char[] unmask(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input is altered, by XOR with a fixed value; other lengths are
        // returned unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x73;
        }
        return chars;
    }

    /**
     * Decodes a stored string by xor-ing it with a repeating five-value key.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key index is the position modulo five, so character 6 uses case 1, which is 52.
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded texts share one pooled String.
        return new String(chars).intern();
    }
}
