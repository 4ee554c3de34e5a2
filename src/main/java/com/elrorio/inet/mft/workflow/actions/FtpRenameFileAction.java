/*
 * Holds three remote names (a directory, a file and a destination) and, in one session, changes
 * into the directory and passes the two file names to the client's authenticate call. A result
 * message is then built from the file and directory names. Unlike the regex transfer actions,
 * there is no retry: any failure propagates after the session and log stream are closed.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class FtpRenameFileAction extends AbstractFtpAction {

    private static final String DESCRIPTION = xorDecode(toCharArray(""));

    private static final String[] decodedStrings = {
        xorDecode(toCharArray("")),
        xorDecode(toCharArray("")),
        xorDecode(toCharArray(""))
    };

    /**
     * Created once at class load and returned as the same shared array on every call.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(xorDecode(toCharArray("")), true),
        new PropertyDescriptor(xorDecode(toCharArray("")), true, new IntegerField(21, 1, 65535, 1)),
        new PropertyDescriptor(xorDecode(toCharArray("")), true),
        new PropertyDescriptor(xorDecode(toCharArray("")), true, new PasswordField()),
        new PropertyDescriptor(xorDecode(toCharArray("")), true, new BooleanField(true)),
        new PropertyDescriptor(xorDecode(toCharArray("")), true),
        new PropertyDescriptor(xorDecode(toCharArray("")), true),
        new PropertyDescriptor(xorDecode(toCharArray("")), true),
        LOG_ACTION_DESCRIPTOR
    };

    private String remoteDirectory;
    private String remoteFile;
    private String destinationFile;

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
        FtpClient ftp = createFtp();
        try {

            // There is a single attempt; any exception from here on goes to the caller once the
            // finally block has run.
            ftp.openSession(true);
            ftp.changeDirectory(remoteDirectory);

            // Receives the source and destination names exactly as set, both relative to the
            // directory entered above.
            ftp.authenticate(remoteFile, destinationFile);

            // Set only when every client call above succeeded; the three decoded pieces surround
            // the file and directory names.
            resultMessage = decodedStrings[0] + remoteFile + decodedStrings[1] + remoteDirectory + decodedStrings[2];
        }
        finally {
            // The session is closed before the log stream, so anything logged while closing still
            // reaches the stream.
            ftp.closeSession();
            IOTools.close(ftp.getLogStream());
        }
    }

    /**
     * A one-character value is XORed with 0x43 here and then with 74 in xorDecode, a net XOR of 9.
     */
    private static char[] toCharArray(String value) {
        char[] chars = value.toCharArray();
        return chars.length == 1 ? new char[] { (char)(chars[0] ^ 0x43) } : chars;
    }

    // Removes the XOR mask from an embedded string.
    private static String xorDecode(char[] chars) {
        // The key for each character depends on its index modulo 5, for example index 6 uses 2;
        // the array is modified in place.
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 74);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 2);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 53);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 113);
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ 67);
            }
        }
        return new String(chars).intern();
    }

}
