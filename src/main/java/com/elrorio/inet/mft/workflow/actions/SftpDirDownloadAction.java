/*
 * Copies a remote directory tree from an SFTP server into a local directory. execute first tries
 * to connect up to retryLimit + 1 times, sleeping between failures, then sets the transfer mode,
 * points the client at localDirectory, and hands the copy to downloadDirectoryRetrying with the
 * same retry limit and interval. The session is disconnected on every exit: directly before
 * rethrowing when the last connect fails, and in the finally block after a successful connect.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.session.FtpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

/**
 * Downloads directory from SFTP (SSH File Transfer Protocol) server.
 */
public class SftpDirDownloadAction extends AbstractSshAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private static final String[] STRINGS;

    /**
     * Counts extra attempts after the first; an unset field is 0, which means exactly one connect
     * attempt.
     */
    private int retryLimit;
    private String localDirectory;
    private String remoteDirectory;

    static {
        DESCRIPTION = decode(unmask(""));
        STRINGS = new String[]{
                decode(unmask("")),
                decode(unmask(""))
        };
        // Built once per class load and returned as the same array to every instance; the final
        // entry is the base class's log descriptor.
        DESCRIPTORS = new PropertyDescriptor[] {
                new PropertyDescriptor(decode(unmask("")), true),
                new PropertyDescriptor(decode(unmask("")), true, new IntegerField(22, 1, 65535, 1)),
                new PropertyDescriptor(decode(unmask("")), true),
                new PropertyDescriptor(decode(unmask("")), false, new PasswordField()),
                new PropertyDescriptor(decode(unmask("")), false, new FileField()),
                new PropertyDescriptor(decode(unmask("")), false, new PasswordField()),
                new PropertyDescriptor(decode(unmask("")), true, new DirectoryField()),
                new PropertyDescriptor(decode(unmask("")), true),
                new PropertyDescriptor(decode(unmask("")), false, new ChoiceField(new String[]{
                        decode(unmask("")),
                        decode(unmask("")),
                        decode(unmask(""))
                })),
                new PropertyDescriptor(decode(unmask("")), true, ChoiceField.createRangeChoice(0, 9)),
                new PropertyDescriptor(decode(unmask("")), true, new IntegerField(60)),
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
     * Local directory to download to.
     */
    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    /**
     * Local directory to download to.
     */
    public String getLocalDirectory() {
        return localDirectory;
    }

    /**
     * Remote directory to download from.
     */
    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    /**
     * Remote directory to download from.
     */
    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    /**
     * Set number of retries after fail.
     */
    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    /**
     * Answer number of retries after fail.
     */
    public int getRetryLimit() {
        return retryLimit;
    }

    /**
     * Instructs concrete action to execute business logic.
     */
    @Override
    protected void execute() throws Exception {
        FtpClient ftpClient = createSftp();

        int retriesAttempt = 0;
        // Example: with retryLimit 2, attempts run with retriesAttempt 0, 1 and 2, so there are
        // three connects and at most two sleeps.
        while (retriesAttempt <= retryLimit) {
            try {
                ftpClient.connect();
                break;
            } catch (Exception ex) {
                // The sleep uses milliseconds, so retryInterval is multiplied by 1000. On the last
                // failure retriesAttempt equals retryLimit and control falls through to the
                // rethrow.
                if (retriesAttempt < retryLimit) {
                    // wait retryInterval seconds before the next attempt
                    Thread.sleep(retryInterval * 1000);
                    retriesAttempt++;
                    continue;
                }
                // The try/finally below has not been entered yet, so the session must be closed
                // here before the exception leaves execute.
                ftpClient.disconnect();
                throw ex;
            }
        }

        try {
            // Runs only after a successful connect, since the loop above either breaks on success
            // or throws.
            initTransferMode(ftpClient);

            // A null localDirectory fails here with NullPointerException from the File
            // constructor, and the finally still disconnects.
            ftpClient.setLocalDirectory(new File(localDirectory));
            // Reuses retryLimit and retryInterval, so the transfer gets the same limit and
            // interval as the connect loop.
            ftpClient.downloadDirectoryRetrying(remoteDirectory, retryLimit, retryInterval);

            // The message names the remote directory and is set only when the download returns
            // normally.
            resultMessage = STRINGS[0] + remoteDirectory + STRINGS[1];
        } finally {
            ftpClient.disconnect();
            IOTools.close(ftpClient.getLogStream());
        }
    }

    private static char[] unmask(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input is XOR-ed with a fixed value; other lengths are returned
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x63;
        }
        return chars;
    }

    /**
     * Decodes a stored string by xor-ing it with a repeating five-value key.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with period five: character 8 has 8 % 5 = 3 and uses 96.
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the shared pooled instance for equal decoded texts.
        return new String(chars).intern();
    }

}
