/*
 * Creates a directory path on an FTPS server as one workflow action. The static descriptor table
 * lists the settings a caller can configure, and setRemoteDirectory stores the target path.
 * execute gets a client from createFtps, opens a session, calls makeDirectories with that path,
 * and then builds a result message by placing the path between two decoded fragments. The session
 * is closed and its log stream released whether or not the call succeeds. Every string constant is
 * built once at class load by passing a literal through prepareChars and then decodeString.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class FtpsCreateDirectoryAction extends AbstractFtpsAction {

    private static final String DESCRIPTION = decodeString(prepareChars(""));
    /**
     * One array is shared by all instances, and getPropertyDescriptors returns it directly rather
     * than a copy, so a change made through that reference shows up for every instance. The choice
     * entry holds three options, and the table ends with the inherited LOG_ACTION_DESCRIPTOR.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decodeString(prepareChars("")), true),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(decodeString(prepareChars("")), true),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new PasswordField()),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new BooleanField(true)),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new ChoiceField(new String[]{decodeString(prepareChars("")),
                                                                                                      decodeString(prepareChars("")),
                                                                                                      decodeString(prepareChars(""))})),
            new PropertyDescriptor(decodeString(prepareChars("")), true),
            LOG_ACTION_DESCRIPTOR
    };
    private String remoteDirectory;

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        // The check runs before the assignment, so if it throws, the previously stored path is
        // kept.
        Assert.isValidString(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    @Override
    protected void execute() throws Exception {
        FtpClient ftps = createFtps();

        try {
            ftps.openSession(true);
            ftps.makeDirectories(remoteDirectory);
            // Index 1 supplies the text before the path and index 0 the text after it, so the
            // array order is not the reading order.
            resultMessage = decodedStrings[1] + remoteDirectory + decodedStrings[0];
        } finally {
            // Because this sits in finally, closeSession also runs when openSession or
            // makeDirectories threw.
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
        // toCharArray gives a new array, and decodeString then overwrites it in place. A
        // one-character input is first XORed with 114 here and then with 17, the index-0 key in
        // decodeString.
        char[] codeCharArray = code.toCharArray();
        if (codeCharArray.length == 1) {
            codeCharArray[0] = (char) (114 ^ codeCharArray[0]);
        }
        return codeCharArray;
    }

    private static String decodeString(char[] ciphertext) {
        for(int i = 0, size = ciphertext.length; i < size; i++) {
            // Each character is XORed with a key chosen by its position modulo 5; for example,
            // index 7 gives 7 % 5 = 2, which gives key 12.
            ciphertext[i] = (char) (ciphertext[i] ^ stringDecoderKey(i));
        }
        // intern returns the pooled instance, so equal decoded strings share one object.
        return new String(ciphertext).intern();
    }

    private static int stringDecoderKey(int i) {
        // The loop index is never negative, so i % 5 always falls between 0 and 4 and the default
        // label is never reached from decodeString.
        switch (i % 5) {
            case 0:
                return 17;
            case 1:
                return 65;
            case 2:
                return 12;
            case 3:
                return 96;
            case 4:
            default:
                return 114;
        }
    }
}
