/*
 * Downloads a remote FTP directory into a local directory as one workflow action. execute first
 * opens the session, retrying up to retryLimit extra times with retryInterval seconds between
 * attempts. It then applies the transfer mode, points the client at the local directory and lets
 * the client's own retrying download fetch the tree. The session and its log stream are closed in
 * every outcome, and resultMessage is set only after a normal return. The description, property
 * labels and message parts are built once at class load by the two static helpers.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class FtpDirDownloadAction extends AbstractFtpAction {

    private static final String DESCRIPTION = decodeString(toXorChars(""));
    /**
     * One array is shared by every instance, and getPropertyDescriptors hands out this same array,
     * so a caller that changes an element changes it for all of them.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decodeString(toXorChars("")), true),
            new PropertyDescriptor(decodeString(toXorChars("")), true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(decodeString(toXorChars("")), true),
            new PropertyDescriptor(decodeString(toXorChars("")), true, new PasswordField()),
            new PropertyDescriptor(decodeString(toXorChars("")), true, new BooleanField(true)),
            new PropertyDescriptor(decodeString(toXorChars("")), true, new DirectoryField()),
            new PropertyDescriptor(decodeString(toXorChars("")), true),
            new PropertyDescriptor(decodeString(toXorChars("")), false, new ChoiceField(new String[] { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")) })),
            new PropertyDescriptor(decodeString(toXorChars("")), true, new BooleanField(false)),
            new PropertyDescriptor(decodeString(toXorChars("")), true, ChoiceField.createRangeChoice(0, 9)),
            new PropertyDescriptor(decodeString(toXorChars("")), true, new IntegerField(60)),
            new PropertyDescriptor(decodeString(toXorChars("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };

    private String localDirectory;
    private String remoteDirectory;
    private boolean performChecksum;
    /**
     * This is the count of extra attempts after the first: with 2, the connect loop tries three
     * times, and the same value goes to downloadWithRetry.
     */
    private int retryLimit;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }


    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public String getLocalDirectory() {
        return localDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public boolean getPerformChecksum() {
        return performChecksum;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    @Override
    protected void execute() throws Exception {
        FtpClient ftp = createFtp();

        // A negative retryLimit skips this loop entirely, so no openSession call happens before
        // the transfer block.
        for (int retries = 0; retries <= retryLimit; retries++) {
            try {
                ftp.openSession(true);
                break;
            } catch (Exception e) {
                if (retries >= retryLimit) {
                    // The finally block below is not reached from here, so the session is closed
                    // before the failure is rethrown.
                    ftp.closeSession();
                    throw e;
                }
                // Seconds are converted to milliseconds, so retryInterval 60 sleeps 60000 ms. An
                // interrupt during this wait escapes execute, because only openSession sits inside
                // the try.
                Thread.sleep(retryInterval * 1000);
            }
        }

        try {
            initTransferMode(ftp);
            ftp.setLocalDirectory(new File(localDirectory));
            // Retries and checksum checks for the transfer itself happen inside this call, using
            // the same limit and interval as the connect loop.
            ftp.downloadWithRetry(remoteDirectory, retryLimit, retryInterval, performChecksum);
            resultMessage = decodedStrings[1] + remoteDirectory + decodedStrings[0];
        } finally {
            ftp.closeSession();
            IOTools.close(ftp.getLogStream());
        }
    }


    /**
     * Every array is returned unchanged except a one-character one, whose character is XORed with
     * 10 before decodeString applies its own key.
     */
    private static char[] toXorChars(String s){
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 10;
        }
        return cs;
    }

    /**
     * Each character is XORed in place with a key picked by index modulo 5, so index 7 uses the
     * third key, 86, and index 5 wraps back to 97. The caller's array is overwritten, and the
     * result is interned.
     */
    private static String decodeString(char[] cs) {
        for (int i = 0, len = cs.length; len > i; i++) {
            char c = cs[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key =10;
            }
            cs[i] = (char) (c ^ key);
        }
        return new String(cs).intern();
    }

    /**
     * Static fields initialize top to bottom, so this array is still null while DESCRIPTION and
     * DESCRIPTORS are built. Only execute reads it, placing entry 1 before the remote path and
     * entry 0 after it.
     */
    private static final String[] decodedStrings = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
    };
}
