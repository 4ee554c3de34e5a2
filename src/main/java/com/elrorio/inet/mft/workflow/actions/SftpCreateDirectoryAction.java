/*
 * Creates, or enters, a directory on a remote host over SFTP in a single attempt, with no retry.
 * execute() connects the client from the inherited createSftp(), calls changeDirectoryCreating
 * with the configured path, and sets a result message around that path. Disconnect and log-stream
 * close run in a finally block, so both happen whether or not the call throws.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.session.FtpClient;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class SftpCreateDirectoryAction extends AbstractSshAction {
    
    // Applies an extra XOR to single-character strings.
    private static char[] toChars(String string) {
        char[] result = string.toCharArray();
        if (result.length == 1) {
            result[0] = (char)(result[0] ^ 20);
        }
        return result;
    }
    
    // XOR-decodes the characters with a repeating five-value key.
    private static String decode(char[] chars) {
        char[] result = chars;
        for (int i = 0, len = result.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 20;
                    break;
            }
            result[i] = (char)(result[i] ^ key);
        }
        return new String(result).intern();
    }

    private static final String DESCRIPTION;

    private static final PropertyDescriptor[] DESCRIPTORS;

    static {
        DESCRIPTION = decode(toChars(""));
        // Eight entries; unlike the SCP actions, the password descriptor here is created with
        // false, and no retry entries exist.
        DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor(decode(toChars("")), true),
            new PropertyDescriptor(decode(toChars("")), true, new IntegerField(22, 1, 65535, 1)),
            new PropertyDescriptor(decode(toChars("")), true),
            new PropertyDescriptor(decode(toChars("")), false, new PasswordField()),
            new PropertyDescriptor(decode(toChars("")), false, new FileField()),
            new PropertyDescriptor(decode(toChars("")), false, new PasswordField()),
            new PropertyDescriptor(decode(toChars("")), true),
            LOG_ACTION_DESCRIPTOR
        };
    }

    private String remoteDirectory;

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        // Rejects an invalid path when the action is configured, so execute() never passes an
        // invalid string to the client.
        Assert.isValidString(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    @Override
    protected void execute() throws Exception {
        FtpClient sftp = createSftp();

        try {
            sftp.connect();
            // The result message is set only if this call returns; on an exception it keeps its
            // previous value.
            sftp.changeDirectoryCreating(remoteDirectory);
            resultMessage = strings[0] + remoteDirectory + strings[1];
        }
        finally {
            // Disconnects before closing the log stream, so any output written during disconnect
            // still goes to an open stream.
            sftp.disconnect();
            IOTools.close(sftp.getLogStream());
        }
    }
    
    private static final String[] strings;

    static {
        String[] aString = new String[2];
        aString[0] = decode(toChars(""));
        aString[1] = decode(toChars(""));      
        strings = aString;
    };
}
