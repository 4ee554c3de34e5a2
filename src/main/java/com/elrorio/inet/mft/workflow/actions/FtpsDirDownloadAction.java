/*
 * Downloads a remote directory over FTPS into a local directory. execute points the client at the
 * local folder and tries to open a session up to retryLimit + 1 times, sleeping retryInterval
 * seconds between failed attempts. It then passes the remote path, retryLimit, the inherited
 * retryInterval and performChecksum to downloadWithRetry. The settings come from the setters,
 * which store values without checks. The session is closed and the log stream released in finally
 * once the download step starts. If every connect attempt fails, only closeSession runs before the
 * exception is rethrown.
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

public class FtpsDirDownloadAction extends AbstractFtpsAction {

    private static final String DESCRIPTION = decodeString(prepareChars(""));
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decodeString(prepareChars("")), true),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(decodeString(prepareChars("")), true),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new PasswordField()),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new BooleanField(true)),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new DirectoryField()),
            new PropertyDescriptor(decodeString(prepareChars("")), true),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new ChoiceField(new String[]{decodeString(prepareChars("")),
                                                                                                      decodeString(prepareChars("")),
                                                                                                      decodeString(prepareChars(""))})),
            new PropertyDescriptor(decodeString(prepareChars("")), false, new ChoiceField(new String[]{decodeString(prepareChars("")),
                                                                                                       decodeString(prepareChars("")),
                                                                                                       decodeString(prepareChars(""))})),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new BooleanField(false)),
            new PropertyDescriptor(decodeString(prepareChars("")), true, ChoiceField.createRangeChoice(0, 9)),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new IntegerField(60)),
            new PropertyDescriptor(decodeString(prepareChars("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };

    /**
     * Wrapped in a java.io.File at the start of execute, so a null value makes that constructor
     * throw a NullPointerException before any connection is tried.
     */
    private String localDirectory;

    private String remoteDirectory;

    private boolean performChecksum;

    /**
     * Counts attempts beyond the first: 0 gives one attempt. A negative value skips the connect
     * loop, so no openSession call is made before the download.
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
        FtpClient ftps = createFtps();
        ftps.setLocalDirectory(new File(localDirectory));
        // For example, retryLimit 2 runs i = 0, 1, 2, which is three attempts with at most two
        // sleeps between them.
        for (int i = 0; i <= retryLimit; i++) {
            try {
                ftps.openSession(true);
                // The first successful openSession leaves the loop at once.
                break;
            } catch (Exception ex) {
                // On the last attempt, the session is closed and the original exception is
                // rethrown. This happens outside the try below, so its finally block does not run.
                if (i >= retryLimit) {
                    ftps.closeSession();
                    throw ex;
                }
                // retryInterval is taken as seconds and multiplied in int arithmetic; for example,
                // 60 gives 60000 ms.
                Thread.sleep(retryInterval * 1000);
                // When the flag is true after the sleep, the loop ends with no further connect
                // attempt, and execution goes on to the download.
                if (AbstractRemoteAction.controlFlag) {
                    break;
                }
            }
        }

        try {
            // The same retryLimit and retryInterval are passed on, so the download step applies
            // its own retries separately from the connect loop above.
            ftps.downloadWithRetry(remoteDirectory, retryLimit, retryInterval, performChecksum);
            // Index 0 comes before the path and index 1 after it.
            resultMessage = decodedStrings[0] + remoteDirectory + decodedStrings[1];
        } finally {
            ftps.closeSession();
            IOTools.close(ftps.getLogStream());
        }
    }

    private static final String[] decodedStrings = new String[] {
        decodeString(prepareChars("")),
        decodeString(prepareChars(""))
    };

    // Decodes strings at runtime
    private static char[] prepareChars(String code) {
        char[] codeCharArray = code.toCharArray();
        if (codeCharArray.length == 1) {
            // The single-character XOR here uses 114, and the position keys cycle through 68, 9,
            // 92, 52 and 114, so index 6 gives 6 % 5 = 1, which gives 9.
            codeCharArray[0] = (char) (114 ^ codeCharArray[0]);
        }
        return codeCharArray;
    }

    private static String decodeString(char[] ciphertext) {
        for(int i = 0, size = ciphertext.length; i < size; i++) {
            ciphertext[i] = (char) (ciphertext[i] ^ stringDecoderKey(i));
        }
        // Interning means equal decoded strings resolve to one shared instance.
        return new String(ciphertext).intern();
    }

    private static int stringDecoderKey(int i) {
        switch (i % 5) {
            case 0:
                return 68;
            case 1:
                return 9;
            case 2:
                return 92;
            case 3:
                return 52;
            case 4:
            default:
                return 114;
        }
    }
}
