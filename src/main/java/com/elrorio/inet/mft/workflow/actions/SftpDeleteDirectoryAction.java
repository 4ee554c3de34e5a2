/*
 * Deletes one remote directory over an SFTP session from the inherited createSftp. execute
 * connects, then either removes the directory and its whole tree with a single removeEntry call,
 * or, when recursive is off, changes into the directory, lists it, and uses isEmptyDir to choose
 * between removing it at once and first deleting its plain files through deleteDirectoryContents.
 * Every non-recursive removal first changes back to the directory the session started in. The
 * finally block disconnects and closes the client's log stream whether or not a step threw.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.session.FtpClient;
import com.elrorio.inet.session.RemoteFile2;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.util.Enumeration;

/**
 * Deletes a directory on a SFTP (SSH File Transfer Protocol) Server.
 */
public class SftpDeleteDirectoryAction extends AbstractSshAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    /**
     * Message fragments: indexes 1 and 0 go before and after the directory in the result message,
     * and index 2 is a listing name that isEmptyDir skips along with the empty name.
     */
    private static final String[] STRINGS;

    private String remoteDirectory;
    /**
     * Passed unchanged to removeEntry, so a deletion is recursive exactly when this flag is true
     * at execute time.
     */
    private boolean recursive;

    static {
        DESCRIPTION = decode(unmask(""));
        STRINGS = new String[]{
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask(""))
        };
        // Built once per class load and shared by every instance, because getPropertyDescriptors
        // returns this same array rather than a copy; the last entry is the base class's log
        // descriptor.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decode(unmask("")), true),
                new PropertyDescriptor(decode(unmask("")), true, new IntegerField(22, 1, 65535, 1)),
                new PropertyDescriptor(decode(unmask("")), true),
                new PropertyDescriptor(decode(unmask("")), false, new PasswordField()),
                new PropertyDescriptor(decode(unmask("")), false, new FileField()),
                new PropertyDescriptor(decode(unmask("")), false, new PasswordField()),
                new PropertyDescriptor(decode(unmask("")), true),
                new PropertyDescriptor(decode(unmask("")), true, new BooleanField(true)),
                new PropertyDescriptor(decode(unmask("")), false, new FileField()),
                LOG_ACTION_DESCRIPTOR
        };
    }

    {
        // Runs for every new instance before any setter, so recursive deletion is the default
        // until setRecursive(false) is called.
        recursive = true;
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
     * Sets remote directory delete recursively
     */
    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    /**
     * Answers if remote directory delete recursively
     */
    public boolean isRecursive() {
        return recursive;
    }


    /**
     * Remote directory to delete.
     */
    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    /**
     * Remote directory to delete.
     */
    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    /**
     * Instructs concrete action to execute business logic.
     */
    @Override
    protected void execute() throws Exception {
        // The client is created unconnected; connect below must succeed before any directory call.
        FtpClient ftpClient = createSftp();

        try {
            ftpClient.connect();

            boolean isRecursive = recursive;
            if (isRecursive) {
                // With recursion on, no listing or directory change is needed; removeEntry gets
                // the path as given.
                ftpClient.removeEntry(remoteDirectory, recursive);
            } else {
                // Kept so the session can return here before removeEntry; otherwise a relative
                // remoteDirectory would be resolved from inside itself.
                String baseDirectory = ftpClient.getCurrentDirectory();
                ftpClient.changeDirectory(remoteDirectory);
                Enumeration paths = ftpClient.listCurrentDirectory();
                // isEmptyDir drains this enumeration, which is why deleteDirectoryContents takes
                // fresh listings instead of reusing it.
                if (isEmptyDir(paths)) {
                    ftpClient.changeDirectory(baseDirectory);
                    ftpClient.removeEntry(remoteDirectory, recursive);
                } else {
                    deleteDirectoryContents(ftpClient, baseDirectory);
                }
            }
            // Reached only when no call above threw, so the message is set only on the success
            // path.
            resultMessage = STRINGS[1] + remoteDirectory + STRINGS[0];
        } finally {
            // Runs even when connect itself failed.
            ftpClient.disconnect();
            IOTools.close(ftpClient.getLogStream());
        }
    }

    /**
     * Expects the working directory to be remoteDirectory. It deletes each entry that is not a
     * directory by its bare name, lists again, and removes the directory only when isEmptyDir
     * accepts the new listing, leaving subdirectories in place.
     */
    private void deleteDirectoryContents(FtpClient ftpClient, String baseDirectory) throws Exception {
        Enumeration availablePaths = ftpClient.listCurrentDirectory();
        while (availablePaths.hasMoreElements()) {
            RemoteFile2 file = (RemoteFile2) availablePaths.nextElement();
            if (!file.isDirectory()) {
                ftpClient.deleteFile(file.getName());
            }
        }
        // A second listing is required because the first one is used up and no longer reflects the
        // deletions.
        Enumeration paths = ftpClient.listCurrentDirectory();
        if (isEmptyDir(paths)) {
            ftpClient.changeDirectory(baseDirectory);
            ftpClient.removeEntry(remoteDirectory, recursive);
        }
    }

    /**
     * Returns false at the first name that is neither empty nor STRINGS[2], and true for an empty
     * listing. Example: entries named "" and STRINGS[2] give true; adding "a.txt" gives false.
     */
    private boolean isEmptyDir(Enumeration paths) throws Exception {
        while (paths.hasMoreElements()) {
            String path = ((RemoteFile2) paths.nextElement()).getName();
            if (!path.equals("") && !path.equals(STRINGS[2])) {
                return false;
            }
        }
        return true;
    }

    private static char[] unmask(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input is changed, by XOR with a fixed value; inputs of any other
        // length come back as plain char arrays.
        if (chars.length == 1) {
            chars[0] ^= 0x1f;
        }
        return chars;
    }

    /**
     * Decodes a stored string by xor-ing it with a repeating five-value key.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters: character 7 has 7 % 5 = 2, so it uses 75.
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled instance, so equal decoded texts share one String object.
        return new String(chars).intern();
    }

}
