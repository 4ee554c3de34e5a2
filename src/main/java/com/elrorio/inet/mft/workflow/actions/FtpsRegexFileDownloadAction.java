/*
 * Downloads from an FTPS server every remote file whose listing matches regularExpression into
 * localDirectory, repeating the whole session up to retryLimit more times after a failure. Each
 * attempt in execute opens a session, changes to remoteDirectory and builds the work list once
 * through initFileList. It then takes entries from the end of that list: it checks the local path,
 * downloads the file and, if enabled, verifies the checksum. An entry is removed only after all of
 * that returns, so a later attempt continues with the files still pending. Text and property
 * descriptors are built once at class load through prepare and decode.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftpcore.ClientException;
import com.elrorio.inet.ftpcore.FtpFileEntry;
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
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class FtpsRegexFileDownloadAction extends AbstractFtpsAction {

    private static final String DESCRIPTION = decode(prepare(""));
    /**
     * STRINGS[0] and STRINGS[1] wrap the regular expression in the result message; STRINGS[2] is
     * the feature name that checkIntegrity asks the server about.
     */
    private static final String[] STRINGS = {decode(prepare("")), decode(prepare("")), decode(prepare(""))};
    /**
     * Ordered property list for this action; it ends with the shared LOG_ACTION_DESCRIPTOR.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decode(prepare("")), true),
            new PropertyDescriptor(decode(prepare("")), true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(decode(prepare("")), true), new PropertyDescriptor(decode(prepare("")), true, new PasswordField()),
            new PropertyDescriptor(decode(prepare("")), true, new BooleanField(true)),
            new PropertyDescriptor(decode(prepare("")), true), new PropertyDescriptor(decode(prepare("")), true),
            new PropertyDescriptor(decode(prepare("")), true, new DirectoryField()),
            new PropertyDescriptor(decode(prepare("")), true, new ChoiceField(new String[]
            		{decode(prepare("")), 
                     decode(prepare("")), decode(prepare(""))})),
            new PropertyDescriptor(decode(prepare("")), false, new ChoiceField(new String[]
            		{decode(prepare("")), 
                     decode(prepare("")), 
                     decode(prepare(""))})),
            new PropertyDescriptor(decode(prepare("")), true, new BooleanField(false)),
            new PropertyDescriptor(decode(prepare("")), true, ChoiceField.createRangeChoice(0, 9)),
            new PropertyDescriptor(decode(prepare("")), true, new IntegerField(60)),
            new PropertyDescriptor(decode(prepare("")), false, new FileField()), LOG_ACTION_DESCRIPTOR};

    /**
     * Used both as the client's local directory and as the base that checkLocalPath confines entry
     * names to.
     */
    private String localDirectory;
    private String regularExpression;
    private String remoteDirectory;
    private boolean performChecksum;
    /**
     * Number of extra attempts: the loop runs attempts 0 to retryLimit inclusive, so 0 gives one
     * attempt and 2 gives three.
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
        // Copies stopFlag once, so a change to the static flag during this run is not seen; when
        // it is true, at most one file is processed per attempt.
        boolean b=AbstractRemoteAction.stopFlag;
        FtpClient ftps = createFtps();
        // Stays null until the first successful listing and is kept across attempts, so a retry
        // does not list the server again.
        List unprocessedFiles = null;
        try {
            for (int retryAttempt=0; retryAttempt <= retryLimit; retryAttempt++) {
                try {
                    ftps.openSession(true);
                    ftps.changeDirectory(remoteDirectory);
                    ftps.setLocalDirectory(new File(localDirectory));
                    setTransferMode(ftps);
                    // Lists only when the list is still null; on a retry the entries left over
                    // from the failed attempt are reused.
                    unprocessedFiles = initFileList(ftps, unprocessedFiles);
                    while (!unprocessedFiles.isEmpty()) {
                        // Works from the tail so that the later removal does not shift the other
                        // elements.
                        FtpFileEntry entry = (FtpFileEntry) unprocessedFiles.get(unprocessedFiles.size() - 1);
                        // Throws before anything is written if the remote name escapes the local
                        // directory; that IOException goes through the same retry handling as a
                        // transfer error.
                        checkLocalPath(localDirectory, entry.getName());
                        File destination = new File(localDirectory + "" + entry.getName());
                        downloadFile(retryAttempt, ftps, entry, destination);
                        checkIntegrity(ftps, destination, entry);
                        // Removed only after the download and integrity check succeed, so a failed
                        // entry stays in the list and is resumed on the next attempt.
                        unprocessedFiles.remove(unprocessedFiles.size() - 1);
                        if(b)break;
                    }
                    resultMessage = STRINGS[0] + regularExpression + STRINGS[1];
                    return;
                } catch (Exception ex) {
                    // On the final attempt the original exception is rethrown unchanged.
                    if(retryAttempt == retryLimit) {
                        throw ex;
                    }
                    if(retryAttempt < retryLimit) {
                        try {
                            // retryInterval is in seconds, so a value of 60 waits 60000 ms; if the
                            // wait is interrupted, the next attempt starts at once.
                            Thread.sleep(retryInterval * 1000);
                        } catch (InterruptedException ex2) { }
                    }
                } finally {
                    // Runs after every attempt, successful or not, so each retry opens a fresh
                    // session.
                    ftps.closeSession();
                }
                // Reached only after a caught failure on a non-final attempt; when b is set, the
                // loop ends here without rethrowing, and resultMessage is left unchanged.
                if(b)break;
            }
        } finally {
            // The log stream is closed once, after all attempts have finished.
            IOTools.close(ftps.getLogStream());
        }
    }

    /**
     * Canonicalising resolves ".." and similar segments before comparing. For example, "../x"
     * resolves to the parent and is rejected, while "sub/a.txt" passes. Path.startsWith compares
     * whole name elements, so /data/in2 is not treated as inside /data/in. A name that resolves to
     * the directory itself is rejected too.
     */
    private static void checkLocalPath(String directory, String name) throws IOException {
        File base = new File(directory).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
            throw new IOException("Remote file name resolves outside the local directory: " + name);
        }
    }

    private List initFileList(FtpClient ftps, List unprocessedFiles) throws ClientException {
        if (unprocessedFiles == null) {
            // Collections.list copies the enumeration into an ArrayList, which supports the
            // removals that execute performs.
            unprocessedFiles = Collections.list(ftps.listFiltered(regularExpression));
        }
        return unprocessedFiles;
    }

    /**
     * A first attempt goes straight to a full retrieve. On a retry it first tries to resume, and
     * it falls back to a full retrieve if resuming throws. In both cases the local result is then
     * reported.
     */
    private void downloadFile(int retryAttempt, FtpClient ftps, FtpFileEntry entry, File destination) throws ClientException {
        boolean b=AbstractRemoteAction.stopFlag;
        // on a retry, resume the partial download and fall back to a full download
        transfer: {
            if (retryAttempt > 0) {
                try {
                    // The resume offset is the local file's length, for example 4096 if that many
                    // bytes arrived before the failure; File.length gives 0 when the file does not
                    // exist.
                    ftps.resumeFile(entry.getName(), destination.length());
                    break transfer;
                } catch(Exception ex) {
                    ftps.retrieveFile(entry.getName(), entry.getName());
                    if(!b)break transfer;
                }
            }
            ftps.retrieveFile(entry.getName(), entry.getName());
        }
        // Reports the absolute path, name and size of the local file as it stands after the
        // transfer.
        fireExternalFileDownloaded(destination.getAbsolutePath(), destination.getName(), destination.length());
    }

    private void checkIntegrity(FtpClient ftps, File destination, FtpFileEntry entry) throws ClientException {
        // Runs only when checksums are enabled and the server reports the feature in STRINGS[2];
        // otherwise the file is accepted without a check.
        if (performChecksum && ftps.hasFeature(STRINGS[2])) {
            ftps.verifyChecksum(destination, entry.getName());
        }
    }

    /**
     * Only a one-character input has its character XORed with 0x43 here; longer inputs pass to
     * decode unchanged.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x43;
        }
        return chars;
    }

    // reverses the XOR masking of the stored strings
    private static String decode(char[] chars) {
        // The key is chosen by position modulo 5, so the five keys repeat; for example, index 7
        // gives 7 % 5 = 2 and uses the third key. The array is changed in place, and the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
