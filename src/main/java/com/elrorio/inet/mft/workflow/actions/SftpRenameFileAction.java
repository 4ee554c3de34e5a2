/*
 * Renames one file inside a remote directory through an SFTP client over a single connection.
 * execute connects, changes into remoteDirectory and renames remoteFile to destinationFile, so
 * both names resolve relative to that directory. There are no retries, so any failure propagates,
 * yet the client is still disconnected and its log stream closed. The three string properties must
 * be set before execute runs, and each setter checks its value with Assert.isValidString.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.session.FtpClient;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class SftpRenameFileAction extends AbstractSshAction {
    private static final String DESCRIPTION = decodeString(toXorChars(""));
    /**
     * The second descriptor is an integer that defaults to 22 within 1 to 65535. The fourth and
     * sixth are password fields, the fifth is a file field, and LOG_ACTION_DESCRIPTOR comes last.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decodeString(toXorChars("")), true),
            new PropertyDescriptor(decodeString(toXorChars("")), true, new IntegerField(22, 1, 65535, 1)),
            new PropertyDescriptor(decodeString(toXorChars("")), true),
            new PropertyDescriptor(decodeString(toXorChars("")), false,
                    new PasswordField()),
            new PropertyDescriptor(decodeString(toXorChars("")), false,
                    new FileField()),
            new PropertyDescriptor(decodeString(toXorChars("")), false,
                    new PasswordField()),
            new PropertyDescriptor(decodeString(toXorChars("")), true),
            new PropertyDescriptor(decodeString(toXorChars("")), true),
            new PropertyDescriptor(decodeString(toXorChars("")), true),
            LOG_ACTION_DESCRIPTOR
    };
    private String remoteDirectory;
    private String remoteFile;
    private String destinationFile;
    /**
     * Pieces of the result message, used in reverse index order around the file and directory
     * names.
     */
    private static final String[] strings = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    /**
     * Checked with Assert.isValidString when set, so a value it rejects fails during configuration
     * rather than during execute; the other two setters work the same way.
     */
    public void setRemoteDirectory(String remoteDirectory) {
        Assert.isValidString(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteFile() {
        return remoteFile;
    }

    public void setRemoteFile(String remoteFile) {
        Assert.isValidString(remoteFile);
        this.remoteFile = remoteFile;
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
        FtpClient sftp = createSftp();
        try {
            sftp.connect();
            sftp.changeDirectory(remoteDirectory);
            sftp.rename(remoteFile, destinationFile);
            // Built only after rename returns, so a failed rename leaves resultMessage unchanged.
            resultMessage = strings[2] + remoteFile
                    + strings[1] + remoteDirectory
                    + strings[0];
        } finally {
            // The log stream is closed after the disconnect, and both run whether connect,
            // changeDirectory or rename threw.
            sftp.disconnect();
            IOTools.close(sftp.getLogStream());
        }
    }

    /**
     * Alters only a one-character input, XORing it with 71; empty and longer inputs come back
     * unchanged.
     */
    private static char[] toXorChars(String chars) {
        char[] charArray = chars.toCharArray();
        if (charArray.length == 1) {
            charArray[0] = (char)(charArray[0] ^ 71);
        }
        return charArray;
    }

    private static String decodeString(char[] decodedChars) {
        for (int charsLimit = decodedChars.length, i = 0; charsLimit > i; ++i) {
            // XOR each character with a key cycling over five values
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 71;
                    break;
            }
            // Rewrites the array in place; index 3, for example, uses key 119 because 3 % 5 is 3.
            // The result is interned.
            decodedChars[i] = (char)(decodedChars[i] ^ key);
        }
        return new String(decodedChars).intern();
    }
}
