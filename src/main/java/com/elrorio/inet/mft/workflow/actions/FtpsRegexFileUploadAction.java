/*
 * Uploads to an FTPS server each file in localDirectory whose name matches regularExpression,
 * using the same retry loop as the download action. The local directory is listed once, before any
 * session is opened, so the pending list survives retries. Each attempt opens a session, changes
 * to remoteDirectory and sets the transfer mode. It then uploads files from the end of the list,
 * verifies each one if asked, and removes it afterwards. On a retry, uploadFile resumes from the
 * size the server already holds.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FtpsRegexFileUploadAction extends AbstractFtpsAction {

    /**
     * These three constants are assigned in the static block below, through prepare and decode.
     */
    private static final String DESCRIPTION; 
    private static final String[] STRINGS;
    private static final PropertyDescriptor[] DESCRIPTORS;
    static{
    	
    
        DESCRIPTION = decode(prepare(""));
        // STRINGS[0] and STRINGS[1] wrap the regular expression in the result message; STRINGS[2]
        // is the server feature checked before a checksum.
        STRINGS = new String[]{decode(prepare("")), decode(prepare("")), decode(prepare(""))};

        DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decode(prepare("")), true),
            new PropertyDescriptor(decode(prepare("")), true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(decode(prepare("")), true),
            new PropertyDescriptor(decode(prepare("")), true, new PasswordField()),
            new PropertyDescriptor(decode(prepare("")), true, new BooleanField(true)),
            new PropertyDescriptor(decode(prepare("")), true),
            new PropertyDescriptor(decode(prepare("")), true,
            		new DirectoryField()),
            new PropertyDescriptor(decode(prepare("")), true),
            new PropertyDescriptor(decode(prepare("")), true,
                    new ChoiceField(new String[]{decode(prepare("")),
                    							  decode(prepare("")),
                    							  decode(prepare(""))})),
            new PropertyDescriptor(decode(prepare("")), false,
                    new ChoiceField(new String[]{decode(prepare("")),
                    							 decode(prepare("")),
                    							 decode(prepare(""))})),
            new PropertyDescriptor(decode(prepare("")), true, new BooleanField(false)),
            new PropertyDescriptor(decode(prepare("")), true, ChoiceField.createRangeChoice(0, 9)),
            new PropertyDescriptor(decode(prepare("")), true, new IntegerField(60)),
            new PropertyDescriptor(decode(prepare("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR};
    }

    private String localDirectory;
    private String regularExpression;
    private String remoteDirectory;
    private boolean performChecksum;
    /**
     * Extra attempts after the first: attempts run from 0 to retryLimit inclusive.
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
        // Copies stopFlag once for the whole run; when it is true, at most one file is uploaded
        // per attempt.
        boolean b=AbstractRemoteAction.stopFlag;
        FtpClient ftps = createFtps();
        // Listed before the try, so an error here propagates at once, with no session and no
        // retry.
        List files = listFiles();
        try {
            for (int retryAttempt=0; retryAttempt <= retryLimit; retryAttempt++) {
                try {
                    ftps.openSession(true);
                    ftps.changeDirectory(remoteDirectory);
                    setTransferMode(ftps);
                    while(!files.isEmpty()) {
                        // Files are taken from the tail so that the removal does not shift the
                        // other elements.
                        File file = (File) files.get(files.size() - 1);
                        uploadFile(retryAttempt, ftps, file);
                        checkIntegrity(ftps, file);
                        // Removed only after the upload and integrity check return, so a failed
                        // file is retried, with resumption, on the next attempt.
                        files.remove(files.size() - 1);
                        if(b)break;
                    }
                    resultMessage = STRINGS[0] + regularExpression + STRINGS[1];
                    return;
                } catch (Exception ex) {
                    // On the final attempt the caught exception is rethrown as is.
                    if (retryAttempt == retryLimit) {
                        throw ex;
                    }
                    if (retryAttempt < retryLimit) {
                        try {
                            // Waits retryInterval seconds before the next attempt; an interrupt
                            // ends the wait early.
                            Thread.sleep(retryInterval * 1000);
                        } catch(InterruptedException ex2) { }
                    }
                } finally {
                    // Closes the session after every attempt, so each retry starts on a new
                    // connection.
                    ftps.closeSession();
                }
                // Reached only after a non-final failure; with b set, execute returns here without
                // rethrowing and without setting resultMessage.
                if(b)break;
            }
        } finally {
            IOTools.close(ftps.getLogStream());
        }
    }

    private List listFiles() throws Exception {
        // createRegex builds the pattern from the configured expression, and File.listFiles keeps
        // only the entries the filter accepts.
        FileRegexFilter filter = new FileRegexFilter(createRegex(regularExpression));
        File[] files = new File(localDirectory).listFiles(filter);
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and execute
        // removes from it.
        return new ArrayList<>(Arrays.asList(files));
    }

    /**
     * A first attempt does a plain upload. A retry first tries to resume, and any exception from
     * that makes it do a full upload. The local file is then reported as uploaded.
     */
    private void uploadFile(int retryAttempt, FtpClient ftps, File file) throws ClientException {
        boolean b=AbstractRemoteAction.stopFlag;
        // on a retry, resume the partial upload and fall back to a full upload
        transfer: {
            if(retryAttempt > 0) {
                try {
                    // The resume offset is the size the server reports for the remote file of the
                    // same name, for example 8192 if that many bytes were stored before the
                    // failure.
                    ftps.uploadFile(file, ftps.getFileSize(file.getName()));
                    break transfer;
                } catch(Exception ex) {
                    ftps.uploadFile(file);
                    if(!b)break transfer;
                }
            }
            ftps.uploadFile(file);
        }
        fireExternalFileUploaded(file.getAbsolutePath(), file.getName(), file.length());
    }

    private void checkIntegrity(FtpClient ftps, File source) throws ClientException {
        if (performChecksum && ftps.hasFeature(STRINGS[2])) {
            // The local file is compared against the remote file of the same name, in the current
            // remote directory.
            ftps.verifyChecksum(source, source.getName());
        }
    }

    /**
     * Only a one-character input is XORed with 0x14 here; any other input reaches decode
     * unchanged.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x14;
        }
        return chars;
    }

    // reverses the XOR masking of the stored strings
    private static String decode(char[] chars) {
        // The key cycles with position modulo 5, so index 9 uses 9 % 5 = 4, the default key. The
        // chars are rewritten in place, and the interned result is returned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
