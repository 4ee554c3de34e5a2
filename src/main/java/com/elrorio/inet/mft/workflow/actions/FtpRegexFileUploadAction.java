/*
 * Uploads the local files whose names match a configured pattern into a remote directory, and
 * retries the session up to retryLimit more times. The local directory is listed once, before any
 * connection is made, into a mutable list. uploadFiles drains that list from its head, so a retry
 * resumes with the file that failed. Later attempts try to continue a partial upload from the size
 * already on the server, and optional checksum verification follows each upload.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftpcore.ClientException;
import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;
import com.elrorio.util.regex.FileRegexFilter;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class FtpRegexFileUploadAction extends AbstractFtpAction {

    private static final String DESCRIPTION = xorDecode(toCharArray(""));

    /**
     * Elements 0 and 1 wrap the pattern in the success message; element 2 is the server feature
     * name checkIntegrity asks for.
     */
    private static final String[] decodedStrings = {
        xorDecode(toCharArray("")),
        xorDecode(toCharArray("")),
        xorDecode(toCharArray(""))
    };

    /**
     * Created once at class load and shared by all instances through getPropertyDescriptors.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(xorDecode(toCharArray("")), true),
        new PropertyDescriptor(xorDecode(toCharArray("")), true, new IntegerField(21, 1, 65535, 1)),
        new PropertyDescriptor(xorDecode(toCharArray("")), true),
        new PropertyDescriptor(xorDecode(toCharArray("")), true, new PasswordField()),
        new PropertyDescriptor(xorDecode(toCharArray("")), true, new BooleanField(true)),
        new PropertyDescriptor(xorDecode(toCharArray("")), true),
        new PropertyDescriptor(xorDecode(toCharArray("")), true, new DirectoryField()),
        new PropertyDescriptor(xorDecode(toCharArray("")), true),
        new PropertyDescriptor(xorDecode(toCharArray("")), false,
            new ChoiceField(new String[]{
                xorDecode(toCharArray("")),
                xorDecode(toCharArray("")),
                xorDecode(toCharArray(""))
            })),
        new PropertyDescriptor(xorDecode(toCharArray("")), true, new BooleanField(false)),
        new PropertyDescriptor(xorDecode(toCharArray("")), true, ChoiceField.createRangeChoice(0, 9)),
        new PropertyDescriptor(xorDecode(toCharArray("")), true, new IntegerField(60)),
        new PropertyDescriptor(xorDecode(toCharArray("")), false, new FileField()),
        LOG_ACTION_DESCRIPTOR
    };

    private String regularExpression;
    private String localDirectory;
    private String remoteDirectory;
    private boolean performChecksum;
    /**
     * Number of retries after the first attempt, so 0 means a single attempt and 3 means four.
     */
    private int retryLimit;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }


    public String getLocalDirectory() {
        return localDirectory;
    }

    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public boolean getPerformChecksum() {
        return performChecksum;
    }

    public void setRegularExpression(String regularExpression) {
        this.regularExpression = regularExpression;
    }

    public String getRegularExpression() {
        return regularExpression;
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

        // The listing happens before the retry loop, so a failure here is thrown straight to the
        // caller and is not retried.
        List fileList = listFiles();

        try {
            for (int attempt = 0; attempt <= retryLimit; attempt++) {
                try
                {
                    // Each attempt opens a new session and re-enters the remote directory, because
                    // the finally block closes the session after every attempt.
                    ftp.openSession(true);

                    ftp.changeDirectory(remoteDirectory);

                    initTransferMode(ftp);

                    uploadFiles(ftp, fileList, attempt);

                    logSuccess();
                    return;
                }
                catch (final Exception e) {
                    // Either rethrows, which ends the loop, or sleeps, after which the loop starts
                    // the next attempt with the files still in the list.
                    processError(e, attempt);
                }
                finally {
                    ftp.closeSession();
                }
            }
        }
        finally {
            IOTools.close(ftp.getLogStream());
        }
    }

    private void uploadFiles(FtpClient ftp, List fileList, int attempt) throws ClientException {
        while (!fileList.isEmpty()) {
            // A file is removed only after its upload and integrity check both succeed, so the
            // list holds exactly the files still to do when an exception occurs.
            File file = (File)fileList.get(0);
            uploadFile(ftp, file, attempt);
            checkIntegrity(ftp, file);
            fileList.remove(0);
        }
    }

    private void logSuccess() {
        resultMessage = decodedStrings[0] + regularExpression + decodedStrings[1];
    }

    private void processError(final Exception e, final int attempt) throws Exception {
        // On the last attempt, when attempt equals retryLimit, the exception is rethrown; earlier
        // attempts wait retryInterval seconds, converted to milliseconds, before returning.
        if (attempt == retryLimit) {
            throw e;
        }
        try
        {
            Thread.sleep(this.retryInterval * 1000);
        }
        catch (final InterruptedException ex)
        {
            // ignored, the next attempt follows
        }
    }

    private List listFiles() throws Exception {
        final FileRegexFilter filter = new FileRegexFilter(createRegex(regularExpression));
        // The filter decides which directory entries are kept; File.listFiles guarantees no
        // particular order, so the upload order may differ between runs.
        final File[] files = new File(localDirectory).listFiles(filter);
        // A LinkedList copy is used because Arrays.asList is fixed-size and cannot be removed
        // from, and removing the head of a linked list is cheap.
        return new LinkedList(Arrays.asList(files));
    }

    private void uploadFile(FtpClient ftp, File file, int attempt) throws ClientException {
        if (attempt > 0) {
            try {
                // Continues the upload from the size the server reports for the same name; if
                // asking for the size or resuming fails, the file is sent again in full.
                ftp.uploadFile(file, ftp.getFileSize(file.getName()));
            } catch (final Exception ex) {
                ftp.uploadFile(file);
            }
        } else {
            ftp.uploadFile(file);
        }
        // The event reports the local path, name and length of the file just sent.
        fireExternalFileUploaded(file.getAbsolutePath(), file.getName(), file.length());
    }

    /**
     * Nothing is verified unless checksums are enabled and the server reports the needed feature;
     * no error is raised when either is missing.
     */
    private void checkIntegrity(FtpClient ftp, File file) throws ClientException {
        if (performChecksum) {
            if (ftp.hasFeature(decodedStrings[2])) {
                ftp.verifyChecksum(file, file.getName());
            }
        }
    }

    /**
     * A single character gets an extra XOR with 0x4e here, and the index-0 key of 5 in xorDecode
     * follows, a net XOR of 75; other lengths are returned as they are.
     */
    private static char[] toCharArray(String value) {
        char[] chars = value.toCharArray();
        return chars.length == 1 ? new char[] { (char)(chars[0] ^ 0x4e) } : chars;
    }

    // Removes the XOR mask from an embedded string.
    private static String xorDecode(char[] chars) {
        // The key cycles every five characters through 5, 113, 3, 94 and 78; the array is changed
        // in place and then copied into the String.
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 5);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 113);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 3);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 94);
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ 78);
            }
        }
        return new String(chars).intern();
    }
}
