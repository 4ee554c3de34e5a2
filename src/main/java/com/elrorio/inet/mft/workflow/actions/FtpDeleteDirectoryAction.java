/*
 * A workflow action that removes a remote FTP directory. With recursive set, execute calls
 * selectDirectory on the path from the starting directory. Otherwise it changes into the directory
 * and lists it. When hasContent reports nothing, it runs deleteDirectoryContents. When the listing
 * has content, it returns to the saved directory and calls selectDirectory. In every case, normal
 * completion sets a result message, and the finally block closes the session and the log stream.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.inet.ftpcore.FtpFileEntry;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.util.Enumeration;

public class FtpDeleteDirectoryAction extends AbstractFtpAction {

    private static final String DESCRIPTION = decodeString(xorChars(""));
    private static final String[] strings = new String[]{
            decodeString(xorChars("")),
            decodeString(xorChars(""))};
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decodeString(xorChars("")), true),
            new PropertyDescriptor(decodeString(xorChars("")), true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(decodeString(xorChars("")), true),
            new PropertyDescriptor(decodeString(xorChars("")), true, new PasswordField()),
            new PropertyDescriptor(decodeString(xorChars("")), true, new BooleanField(true)),
            new PropertyDescriptor(decodeString(xorChars("")), true),
            new PropertyDescriptor(decodeString(xorChars("")), true, new BooleanField(true)),
            new PropertyDescriptor(decodeString(xorChars("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR};
    /**
     * Defaults to true, so an instance whose setter is never called takes the recursive path.
     */
    private boolean recursive = true;
    private String remoteDirectory;


    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }


    public String getDescription() {
        return DESCRIPTION;
    }


    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }


    public boolean isRecursive() {
        return this.recursive;
    }


    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }


    public String getRemoteDirectory() {
        return this.remoteDirectory;
    }


    @Override
    protected void execute() throws Exception {
        boolean controlFlag = AbstractRemoteAction.controlFlag;
        FtpClient ftp = createFtp();
        try {
            ftp.openSession(true);
            // The labeled block lets the recursive branch leave early with break while still
            // reaching the result message and the finally block.
            deletion:
            {
                if (this.recursive) {
                    ftp.selectDirectory(this.remoteDirectory, this.recursive);
                    if (!controlFlag) {
                        break deletion;
                    }
                }
                // The starting directory is saved so that it can be restored before
                // selectDirectory, which is then called from the same place as in the recursive
                // branch.
                String workingDir = ftp.getCurrentDirectory();
                ftp.changeDirectory(this.remoteDirectory);
                // list() is queried from inside remoteDirectory because of the changeDirectory
                // just before it.
                if (!hasContent(ftp.list())) {
                    deleteDirectoryContents(ftp, workingDir);
                    if (controlFlag) {
                        ftp.changeDirectory(workingDir);
                        ftp.selectDirectory(this.remoteDirectory, this.recursive);
                    }
                } else {
                    ftp.changeDirectory(workingDir);
                    ftp.selectDirectory(this.remoteDirectory, this.recursive);
                }
            }

            // Reached on every normal exit from the labeled block, with the path placed between
            // strings[1] and strings[0].
            this.resultMessage = strings[1] + this.remoteDirectory + strings[0];
        } finally {
            // Runs after failures in openSession, changeDirectory or list too, so the session and
            // log stream are always released.
            ftp.closeSession();
            IOTools.close(ftp.getLogStream());
        }
    }


    /**
     * Expects the client to be inside remoteDirectory already. workingDir is only used to go back
     * before calling selectDirectory.
     */
    private void deleteDirectoryContents(FtpClient ftp, String workingDir) throws Exception {
        boolean controlFlag = AbstractRemoteAction.controlFlag;
        // The raw Enumeration is cast to FtpFileEntry element by element, so an element of any
        // other type throws ClassCastException.
        for (Enumeration contents = ftp.list(); contents.hasMoreElements();) {
            FtpFileEntry content = (FtpFileEntry)contents.nextElement();
            // Directory entries are skipped, and only the names of other entries are passed to
            // setMode.
            if (!content.isDirectory()) {
                ftp.setMode(content.getName());
            }
            if (controlFlag) break;
        }
        // The second list() call queries the server again, so it shows the state after the loop
        // rather than the first listing.
        if (hasContent(ftp.list())) {
            ftp.changeDirectory(workingDir);
            ftp.selectDirectory(this.remoteDirectory, this.recursive);

        }
    }


    // First step of decoding an obfuscated string constant.
    private static char[] xorChars(String s) {
        // Only single-character input is changed before decodeString XORs the array in place.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x41;
        }
        return chars;
    }


    // Second step of decoding: XORs each char with a rotating key.
    private static String decodeString(char[] chars) {
        // The key repeats every five indexes. For example, index 8 gives 8 % 5 = 3 and so uses 84.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns a shared canonical instance for equal decoded constants.
        return new String(chars).intern();
    }


}
