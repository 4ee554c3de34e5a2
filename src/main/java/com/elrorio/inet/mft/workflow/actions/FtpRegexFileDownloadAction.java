/*
 * Downloads the remote files whose names match a configured pattern from a remote directory into a
 * local directory, and retries the whole session up to retryLimit more times. execute opens a
 * session and lists the matching entries once. It then takes entries from the end of that list,
 * downloading and optionally checksum-checking each one. The list is kept across failed attempts,
 * so a retry goes on with the entries not yet finished. Later attempts try to resume a partial
 * file before falling back to a full retrieval.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftpcore.ClientException;
import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.inet.ftpcore.FtpFileEntry;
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

public class FtpRegexFileDownloadAction extends AbstractFtpAction {

    private static final String DESCRIPTION = xorDecode(toCharArray(""));

    /**
     * Element 0 is the server feature name checkIntegrity asks for; elements 1 and 2 wrap the
     * pattern in the success message set by execute.
     */
    private static final String[] decodedStrings = {
        xorDecode(toCharArray("")),
        xorDecode(toCharArray("")),
        xorDecode(toCharArray(""))
    };

    /**
     * Built once when the class loads and returned directly by getPropertyDescriptors, so every
     * caller receives the same array instance.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor(xorDecode(toCharArray("")), true),
        new PropertyDescriptor(xorDecode(toCharArray("")), true, new IntegerField(21, 1, 65535, 1)),
        new PropertyDescriptor(xorDecode(toCharArray("")), true),
        new PropertyDescriptor(xorDecode(toCharArray("")), true, new PasswordField()),
        new PropertyDescriptor(xorDecode(toCharArray("")), true, new BooleanField(true)),
        new PropertyDescriptor(xorDecode(toCharArray("")), true),
        new PropertyDescriptor(xorDecode(toCharArray("")), true),
        new PropertyDescriptor(xorDecode(toCharArray("")), true, new DirectoryField()),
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
    private boolean performChecksum;
    /**
     * Counts retries after the first attempt, so the total number of attempts is retryLimit + 1;
     * for example, 2 allows attempts 0, 1 and 2.
     */
    private int retryLimit;
    private String localDirectory;
    private String remoteDirectory;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    /**
     * Get the description of this action.
     *
     * @return the description
     */
    public String getDescription() {
        return DESCRIPTION;
    }

    public String getLocalDirectory() { 
        return localDirectory;
    }
    
    public void setLocalDirectory(final String localDirectory) {
        this.localDirectory = localDirectory;
    }
    
    public void setPerformChecksum(final boolean performChecksum) {
        this.performChecksum = performChecksum; 
    }

    public boolean getPerformChecksum() { 
        return performChecksum; 
    }

    public void setRegularExpression(final String regularExpression) {
        this.regularExpression = regularExpression; 
    }
    
    public String getRegularExpression() { 
        return regularExpression; 
    }

    public void setRemoteDirectory(final String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() { 
        return remoteDirectory; 
    }
        
    public void setRetryLimit(final int retryLimit) {
        this.retryLimit = retryLimit; 
    }
    
    public int getRetryLimit() { 
        return retryLimit; 
    }
    
    @Override
    protected void execute() throws Exception {
        FtpClient ftp = createFtp();
        // Declared outside the retry loop so entries still unfinished after a failed attempt carry
        // over to the next one.
        List list = null;
        try
        {
            // Each pass opens a fresh session; a failure anywhere inside it, including in the
            // listing or in one file, restarts from session setup.
            for (int attempt = 0; attempt <= retryLimit; attempt++) {
                try
                {
                    ftp.openSession(true);
                    ftp.setLocalDirectory(new File(localDirectory));
                    ftp.changeDirectory(remoteDirectory);

                    initTransferMode(ftp);
                    // The remote listing runs only on the first attempt that gets this far; later
                    // attempts reuse the shrinking list instead of listing again.
                    list = initFileList(ftp, list);

                    while (!list.isEmpty()) {
                        // Working from the tail keeps removal cheap for an array-backed list and
                        // keeps the index valid after each removal.
                        FtpFileEntry entry = (FtpFileEntry)list.get(list.size() - 1);
                        // Entries whose names would resolve outside the local directory are
                        // dropped without being downloaded or reported.
                        if (!isWithinDirectory(new File(localDirectory), entry.getName())) {
                            list.remove(list.size() - 1);
                            continue;
                        }
                        File file = new File(localDirectory + "" + entry.getName());
                        downloadFile(ftp, entry, file, attempt);
                        checkIntegrity(ftp, entry, file);
                        // The entry is removed only after both the download and the integrity
                        // check succeed, so a file that fails either step is tried again on the
                        // next attempt.
                        list.remove(list.size() - 1);
                    }
                    resultMessage = decodedStrings[1] + regularExpression + decodedStrings[2];
                    return;
                }
                catch (final Exception e) {
                    // Sleeps retryInterval seconds, converted to milliseconds for Thread.sleep,
                    // and then moves on to the next attempt.
                    if (attempt < retryLimit) {
                        try {
                            Thread.sleep(retryInterval * 1000);
                        }
                        catch (final InterruptedException ex) {
                            // ignored, the next attempt follows
                        }
                        continue;
                    }
                    // On the last attempt the original exception reaches the caller unchanged.
                    throw e;
                }
                finally {
                    // Runs after every attempt, including the successful one that returns early,
                    // so each retry starts from a closed session.
                    ftp.closeSession();
                }
            }
        }
        finally {
            // Runs once, after the retry loop ends by success or by a thrown exception.
            IOTools.close(ftp.getLogStream());
        }
    }

    /**
     * Compares canonical paths so that ".." segments and symbolic links are resolved; for example,
     * base /data/in with name "../x" gives /data/x, which does not start with "/data/in/". The
     * appended separator also stops a sibling such as /data/input from passing. Canonicalisation
     * can throw IOException, and that exception propagates into the retry handling.
     */
    private static boolean isWithinDirectory(final File directory, final String name) throws IOException {
        File base = directory.getCanonicalFile();
        String basePath = base.getPath();
        String target = new File(base, name).getCanonicalPath();
        return target.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * Returns the given list untouched when it is non-null; otherwise it copies the server's
     * filtered enumeration into a new list.
     */
    private List initFileList(final FtpClient ftp, List list) throws ClientException {
        if (list == null) {
            list = Collections.list(ftp.listFiltered(regularExpression));
        }
        return list;
    }

    private void downloadFile(final FtpClient ftp, final FtpFileEntry entry, final File file, final int attempt) throws ClientException {
        if (attempt > 0) {
            try {

                // Resumes from the current length of the local file, so bytes already received on
                // an earlier attempt are not fetched again.
                ftp.resumeFile(entry.getName(), file.length());

            } catch (final Exception ex) {
                // If resuming fails for any reason, the whole file is retrieved again.
                ftp.retrieveFile(entry.getName(), entry.getName());
            }
        } else {
            ftp.retrieveFile(entry.getName(), entry.getName());
        }
        // The length is read after the transfer, so the event reports the size now on disk.
        fireExternalFileDownloaded(file.getAbsolutePath(), file.getName(), file.length());
    }

    /**
     * Verification is skipped without error when checksums are disabled or when the server lacks
     * the required feature.
     */
    private void checkIntegrity(final FtpClient ftp, final FtpFileEntry entry, final File file) throws ClientException {
        if (performChecksum) {
            if (ftp.hasFeature(decodedStrings[0])) {
                ftp.verifyChecksum(file, entry.getName());
            }
        }
    }

    /**
     * A one-character input is XORed with 0x23 here and again in xorDecode with key 47, a net XOR
     * of 12; longer inputs pass through unchanged.
     */
    private static char[] toCharArray(String value) {
        char[] chars = value.toCharArray();
        return chars.length == 1 ? new char[] { (char)(chars[0] ^ 0x23) } : chars;
    }

    // Removes the XOR mask from an embedded string.
    private static String xorDecode(char[] chars) {
        // Each character is XORed with one of five keys chosen by its index modulo 5, so index 7
        // uses 123. The array passed in is changed in place.
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 47);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 29);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 123);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 80);
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ 35);
            }
        }
        // Interned so that equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
