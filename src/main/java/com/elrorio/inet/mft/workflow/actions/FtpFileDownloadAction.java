/*
 * Downloads one remote file to a local path over FTP, treating the whole session as the unit of
 * retry. Each attempt opens a session, applies the transfer mode, sets the local directory to the
 * target's parent, fetches the file and optionally verifies a checksum. The attempt's own finally
 * block then closes the session. A failed attempt waits retryInterval seconds and tries again,
 * resuming from the bytes already on disk. After the last allowed attempt fails, its exception is
 * rethrown, and the outer finally always closes the log stream.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftpcore.ClientException;
import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class FtpFileDownloadAction extends AbstractFtpAction {

    private static final String DESCRIPTION = decodeString(toXorChars(""));
    /**
     * A single shared array that getPropertyDescriptors returns as is, without copying.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decodeString(toXorChars("")), true),
            new PropertyDescriptor(decodeString(toXorChars("")), true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(decodeString(toXorChars("")), true),
            new PropertyDescriptor(decodeString(toXorChars("")), true, new PasswordField()),
            new PropertyDescriptor(decodeString(toXorChars("")), true, new BooleanField(true)),
            new PropertyDescriptor(decodeString(toXorChars("")), true),
            new PropertyDescriptor(decodeString(toXorChars("")), true, new FileField()),
            new PropertyDescriptor(decodeString(toXorChars("")), false, new ChoiceField(new String[] { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")) })),
            new PropertyDescriptor(decodeString(toXorChars("")), true, new BooleanField(false)),
            new PropertyDescriptor(decodeString(toXorChars("")), true, ChoiceField.createRangeChoice(0, 9)),
            new PropertyDescriptor(decodeString(toXorChars("")), true, new IntegerField(60)),
            new PropertyDescriptor(decodeString(toXorChars("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };

    private String remoteFile;
    private String localFile;
    private boolean performChecksum;
    /**
     * This counts extra attempts beyond the first, so the loop in execute runs retryLimit + 1
     * times at most.
     */
    private int retryLimit;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public boolean getPerformChecksum() {
        return performChecksum;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public String getRemoteFile() {
        return remoteFile;
    }

    public void setRemoteFile(String remoteFile) {
        this.remoteFile = remoteFile;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    @Override
    protected void execute() throws Exception {
        FtpClient ftp = createFtp();
        try {
            // With retryLimit 2, trials 0, 1 and 2 run. A failure in trial 2 is rethrown after the
            // inner finally has closed that attempt's session.
            for (int trial = 0; trial <= retryLimit; trial++) {
                try {
                    ftp.openSession(true);
                    initTransferMode(ftp);
                    // A null localFile makes the File constructor throw NullPointerException,
                    // which is handled like any other failed attempt.
                    File file = new File(localFile);
                    // For a bare file name, getParentFile returns null, and that null is what gets
                    // passed on.
                    ftp.setLocalDirectory(file.getParentFile());

                    // The trial number decides whether this attempt resumes or starts over.
                    downloadFile(ftp, file, trial);
                    checkIntegrity(ftp, file);

                    resultMessage = decodedStrings[2] + remoteFile + decodedStrings[1];
                    break;
                } catch (Exception e) {
                    if (trial >= retryLimit) {
                        throw e;
                    }
                    try {
                        // An interrupt during the wait is swallowed, and the loop goes on to the
                        // next attempt.
                        Thread.sleep(retryInterval * 1000);
                    } catch (InterruptedException ignored) { }
                } finally {
                    // The session is closed after every attempt, successful or not, so each retry
                    // reconnects from scratch.
                    ftp.closeSession();
                }
            }
        } finally {
            IOTools.close(ftp.getLogStream());
        }
    }

    /**
     * On a retry, the download resumes at the local file's current length. For example, 4096 bytes
     * already on disk makes resumeFile continue from 4096. If resuming throws, the whole file is
     * fetched again. The event reports the length after the transfer.
     */
    private void downloadFile(FtpClient ftp, File file, int trial) throws ClientException {
        if (trial > 0) {
            try {
                ftp.resumeFile(file.getName(), remoteFile, file.length());
            } catch (Exception e) {
                ftp.retrieveFile(file.getName(), remoteFile);
            }
        } else {
            ftp.retrieveFile(file.getName(), remoteFile);
        }
        fireExternalFileDownloaded(file.getAbsolutePath(), file.getName(), file.length());
    }

    /**
     * The check is skipped silently when the flag is off or the server does not report the feature
     * named by entry 0. Any exception from verifyChecksum counts as a failed attempt.
     */
    private void checkIntegrity(FtpClient ftp, File file) throws ClientException {
        if (performChecksum && ftp.hasFeature(decodedStrings[0])) {
            ftp.verifyChecksum(file, remoteFile);
        }
    }

    /**
     * Only a one-character array changes here, its character being XORed with 34.
     */
    private static char[] toXorChars(String s){
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 34;
        }
        return cs;
    }

    /**
     * Each character is XORed with one of five keys chosen by index modulo 5, so index 7 uses 112.
     * The array is modified in place, and the string is interned.
     */
    private static String decodeString(char[] cs) {
        for (int i = 0, len = cs.length; len > i; i++) {
            char c = cs[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key =34;
            }
            cs[i] = (char) (c ^ key);
        }
        return new String(cs).intern();
    }

    /**
     * Still null while the earlier static fields initialize. Entry 0 names the checksum feature,
     * and entries 2 and 1 wrap the remote path in the result message.
     */
    private static final String[] decodedStrings = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };
}
