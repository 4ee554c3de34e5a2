/*
 * A workflow action that creates a directory path on an FTP server. The remote directory is
 * checked when it is set. execute opens a session from the inherited createFtp, calls
 * makeDirectories with the path, and builds a result message around it. The session and the
 * client's log stream are closed in a finally block on both success and failure.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class FtpCreateDirectoryAction extends AbstractFtpAction {

    private static final String DESCRIPTION = decodeString(xorChars(""));
    private static final String[] strings = new String[]{
            decodeString(xorChars("")),
            decodeString(xorChars(""))};
    /**
     * The inherited LOG_ACTION_DESCRIPTOR comes last, after six action-specific descriptors.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decodeString(xorChars("")), true),
            new PropertyDescriptor(decodeString(xorChars("")), true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(decodeString(xorChars("")), true),
            new PropertyDescriptor(decodeString(xorChars("")), true, new PasswordField()),
            new PropertyDescriptor(decodeString(xorChars("")), true, new BooleanField(true)),
            new PropertyDescriptor(decodeString(xorChars("")), true),
            LOG_ACTION_DESCRIPTOR};
    private String remoteDirectory;


    public String getDescription() {
        return DESCRIPTION;
    }


    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }


    public String getRemoteDirectory() {
        return this.remoteDirectory;
    }


    public void setRemoteDirectory(String remoteDirectory) {
        // The check runs before the assignment, so the field changes only after
        // Assert.isValidString returns.
        Assert.isValidString(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }


    @Override
    protected void execute() throws Exception {
        // The client is created outside the try, so closeSession is not called if createFtp itself
        // throws.
        FtpClient ftp = createFtp();
        try {
            ftp.openSession(true);
            ftp.makeDirectories(this.remoteDirectory);
            // Set only after makeDirectories returns, with the path placed between strings[0] and
            // strings[1].
            this.resultMessage = strings[0] + this.remoteDirectory + strings[1];

        } finally {
            // This runs even when openSession failed, so closeSession is called on a session that
            // may never have opened.
            ftp.closeSession();
            // The log stream is closed after closeSession, so it stays open while the session is
            // being closed.
            IOTools.close(ftp.getLogStream());
        }
    }


    // First step of decoding an obfuscated string constant.
    private static char[] xorChars(String s) {
        // Only single-character input is changed here, and decodeString then XORs the same array
        // in place.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7a;
        }
        return chars;
    }


    // Second step of decoding: XORs each char with a rotating key.
    private static String decodeString(char[] chars) {
        // The key repeats with period five. For example, index 9 gives 9 % 5 = 4 and so falls to
        // the default key, 122.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal decoded constants share one String object.
        return new String(chars).intern();
    }


}
