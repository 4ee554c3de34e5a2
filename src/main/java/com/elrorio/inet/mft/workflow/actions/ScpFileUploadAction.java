/*
 * Uploads one local file over SCP to a remote directory, retrying on failure. localFile is split
 * into its parent directory, which is set on the client from createScp(), and its bare name, which
 * is passed with remoteDirectory to the upload call. A successful attempt fires an external-upload
 * event with the file's absolute path, name and length, and records a result message. The client
 * is disconnected after each attempt, and its log stream is closed once at the end.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.transfer2.TransferClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class ScpFileUploadAction extends AbstractScpAction {
    
    // Applies an extra XOR to single-character strings.
    private static char[] toChars(String string) {
        char[] result = string.toCharArray();
        if (result.length == 1) {
            result[0] = (char)(result[0] ^ 21);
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
                    key = 6;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 21;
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
            new PropertyDescriptor(decode(toChars("")), true, new FileField()),
            new PropertyDescriptor(decode(toChars("")), true),
            new PropertyDescriptor(decode(toChars("")), true, ChoiceField.createRangeChoice(0, 9)),
            new PropertyDescriptor(decode(toChars("")), true, new IntegerField(60)),
            new PropertyDescriptor(decode(toChars("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
        };
    }

    private String localFile;
    private String remoteDirectory;
    /**
     * Extra attempts after the first; the loop makes retryLimit + 1 tries in total.
     */
    private int retryLimit;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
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
            for (int i = 0; i <= retryLimit; i++) {
                try {
                    scp.connect();
                    File localFileObj = new File(localFile);
                    // The client is pointed at the parent folder and then given only the name, so
                    // the upload resolves the file relative to that folder.
                    scp.setDirectory(localFileObj.getParentFile());
                    scp.uploadLocalFile(remoteDirectory, localFileObj.getName());
                    // Fired only after uploadLocalFile returns without throwing, so a failed
                    // attempt reports nothing.
                    fireExternalFileUploaded(localFileObj.getAbsolutePath(), localFileObj.getName(), localFileObj.length());
                    resultMessage = strings[0] + localFile + strings[1];
                    break;
                }
                catch (Exception exception) {
                    // The exception is rethrown only when no attempts remain; otherwise the loop
                    // sleeps and tries again.
                    if (i >= retryLimit) {
                        throw exception;
                    }
                    else {
                        try {
                            // Waits retryInterval seconds, converted to milliseconds. An
                            // interrupted sleep is ignored and the loop continues.
                            Thread.sleep(retryInterval * 1000);
                        }
                        catch (InterruptedException interruptedException) {

                            // do nothing
                        }
                    }
                }
                finally {
                    // Disconnects after every attempt, including the successful one before break.
                    scp.disconnect();
                }
            }
        }
        finally {
            // The shared log stream is closed after the last attempt, whether the loop ended by
            // success or by exception.
            IOTools.close(scp.getLogStream());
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
