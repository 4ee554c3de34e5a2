/*
 * Downloads one remote file over SCP into a local directory, retrying the whole connection when an
 * attempt fails. remoteFile is split into a directory part and a name part, which go to the client
 * created by the inherited createScp(). Each successful download fires an external-download event
 * with the local file's path, name and size, and sets a result message. The client is disconnected
 * after every attempt, and its log stream is closed once after all attempts finish.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.transfer2.TransferClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class ScpFileDownloadAction extends AbstractScpAction {
    
    // Applies an extra XOR to single-character strings.
    private static char[] toChars(String string) {
        char[] result = string.toCharArray();
        if (result.length == 1) {
            result[0] = (char)(result[0] ^ 56);
        }
        return result;
    }
    
    // XOR-decodes the characters with a repeating five-value key.
    private static String decode(char[] chars) {
        char[] result = chars;
        for (int i = 0, len = result.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 56;
                    break;
            }
            result[i] = (char)(result[i] ^ key);
        }
        return new String(result).intern();
    }

    private static final String DESCRIPTION;

    private static final PropertyDescriptor[] DESCRIPTORS;

    static {
        DESCRIPTION = decode(toChars(""));
        DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor(decode(toChars("")), true),
                new PropertyDescriptor(decode(toChars("")), true, new IntegerField(22, 1, 65535, 1)),
                new PropertyDescriptor(decode(toChars("")), true),
                new PropertyDescriptor(decode(toChars("")), true, new PasswordField()),
                new PropertyDescriptor(decode(toChars("")), false, new FileField()),
                new PropertyDescriptor(decode(toChars("")), false, new PasswordField()),
                new PropertyDescriptor(decode(toChars("")), true, new DirectoryField()),
                new PropertyDescriptor(decode(toChars("")), true),
                new PropertyDescriptor(decode(toChars("")), true, ChoiceField.createRangeChoice(0, 9)),
                new PropertyDescriptor(decode(toChars("")), true, new IntegerField(60)),
                new PropertyDescriptor(decode(toChars("")), false, new FileField()),
                LOG_ACTION_DESCRIPTOR
        };
    }

    /**
     * Full remote path; getRemoteDirectory and getRemoteFileName derive both transfer arguments
     * from it.
     */
    private String remoteFile;
    private String localDirectory;
    /**
     * Number of extra attempts after the first, so 0 means a single try.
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

    public String getRemoteFile() {
        return remoteFile;
    }

    public void setRemoteFile(String remoteFile) {
        this.remoteFile = remoteFile;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    @Override
    protected void execute() throws Exception {
        TransferClient scp = createScp();

        try {
            // The bound is inclusive, giving retryLimit + 1 attempts; for example, retryLimit 2
            // allows attempts 0, 1 and 2.
            for (int i = 0; i <= retryLimit; i++) {
                try {
                    scp.connect();
                    scp.setDirectory(new File(localDirectory));
                    // The returned File is the local copy, so the event and message below describe
                    // the local path rather than the remote one.
                    File files = scp.downloadFile(getRemoteDirectory(), getRemoteFileName());
                    fireExternalFileDownloaded(files.getAbsolutePath(), files.getName(), files.length());
                    resultMessage = strings[0] + files.getAbsolutePath() + strings[1];
                    break;
                }
                catch (Exception exception) {
                    // Only the last attempt's exception reaches the caller; earlier failures are
                    // discarded after the pause.
                    if (i >= retryLimit) {
                        throw exception;
                    }
                    else {
                        try {
                            // retryInterval is in seconds, so 60 waits 60000 ms. An interrupt only
                            // cuts the wait short and the next attempt still runs.
                            Thread.sleep(retryInterval * 1000);
                        }
                        catch (InterruptedException interruptedException) {

                            // do nothing
                        }
                    }
                }
                finally {
                    // Runs after every attempt, successful or not, so each retry begins with a new
                    // connect().
                    scp.disconnect();
                }
            }
        }
        finally {
            // Closed once, after the loop, because all attempts write to the same client's log
            // stream.
            IOTools.close(scp.getLogStream());
        }
    }

    /**
     * Returns everything before the last separator, or an empty directory when remoteFile contains
     * none.
     */
    private String getRemoteDirectory() {
        if (remoteFile.indexOf("") != -1) {
            return remoteFile.substring(0, remoteFile.lastIndexOf(""));
        }
        else {
            return "";
        }
    }

    /**
     * Returns the text from the last separator to the end, or the whole of remoteFile when there
     * is no separator.
     */
    private String getRemoteFileName() {
        if (remoteFile.indexOf("") != -1) {
            return remoteFile.substring(remoteFile.lastIndexOf(""), remoteFile.length());
        }
        else {
            return remoteFile;
        }
    }
    
    private static final String[] strings;

    static {
        String[] aString = new String[2];
        aString[0] = decode(toChars(""));
        aString[1] = decode(toChars(""));      
        strings = aString;
    };
}
