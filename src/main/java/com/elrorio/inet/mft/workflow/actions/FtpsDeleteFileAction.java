/*
 * Deletes one file, or the files matching a pattern, on an FTPS server. execute opens a session
 * and changes into remoteDirectory only when StringTools accepts it as a valid string. When
 * regularExpression is set, it passes fileName to processMatching.
 * AbstractRemoteAction.controlFlag then decides whether execute returns at that point or goes on
 * to call setMode with the same fileName. Whichever message is assigned last is kept, and the
 * session and log stream are closed in finally on every exit, including the early return.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class FtpsDeleteFileAction extends AbstractFtpsAction {

    //Resources

    private static final String DESCRIPTION = decodeString(prepareChars(""));
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decodeString(prepareChars("")), true),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(decodeString(prepareChars("")), true),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new PasswordField()),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new BooleanField(true)),
            new PropertyDescriptor(decodeString(prepareChars("")), true),
            new PropertyDescriptor(decodeString(prepareChars("")), false),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new ChoiceField(new String[]{decodeString(prepareChars("")),
                                                                                                      decodeString(prepareChars("")),
                                                                                                      decodeString(prepareChars(""))})),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new BooleanField(false)),
            new PropertyDescriptor(decodeString(prepareChars("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };

    //Properties

    private String fileName;

    private String remoteDirectory;

    /**
     * Defaults to false, so unless it is enabled, execute goes straight to setMode with fileName.
     */
    private boolean regularExpression = false;


    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setRegularExpression(boolean regularExpression) {
        this.regularExpression = regularExpression;
    }

    public boolean isRegularExpression() {
        return regularExpression;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    @Override
    protected void execute() throws Exception {
        FtpClient ftps = createFtps();
        try {
            ftps.openSession(true);

            // An unset or rejected remoteDirectory leaves the session in whichever directory
            // openSession left it.
            if (StringTools.isValidString(remoteDirectory)) {
                ftps.changeDirectory(remoteDirectory);
            }

            if (regularExpression) {
                // fileName is passed as the pattern here, not as a literal name.
                ftps.processMatching(fileName);
                resultMessage = decodedStrings[3] + fileName + decodedStrings[2];
                // A return inside the try still runs the finally block, so the session is closed
                // and the message built from indexes 3 and 2 is kept.
                if (!AbstractRemoteAction.controlFlag) {
                    return;
                }
            }

            // Reached when regularExpression is false, or when it is true and controlFlag is true;
            // in the second case setMode receives the pattern text itself.
            ftps.setMode(fileName);
            // This assignment replaces any message set in the pattern branch; here index 0 comes
            // before the name and index 1 after it.
            resultMessage = decodedStrings[0] + fileName + decodedStrings[1];
        } finally {
            ftps.closeSession();
            IOTools.close(ftps.getLogStream());
        }
    }
    /**
     * This file holds four fragments, used as the pairs 3/2 and 0/1 in execute.
     */
    private static final String[] decodedStrings = new String[] {
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars(""))
    };

    // Decodes strings at runtime
    private static char[] prepareChars(String code) {
        char[] codeCharArray = code.toCharArray();
        if (codeCharArray.length == 1) {
            // The single-character XOR here uses 66, and the position keys cycle through 34, 28,
            // 18, 8 and 66, so index 9 gives 9 % 5 = 4, which gives 66.
            codeCharArray[0] = (char) (66 ^ codeCharArray[0]);
        }
        return codeCharArray;
    }

    private static String decodeString(char[] ciphertext) {
        for(int i = 0, size = ciphertext.length; i < size; i++) {
            ciphertext[i] = (char) (ciphertext[i] ^ stringDecoderKey(i));
        }
        return new String(ciphertext).intern();
    }

    private static int stringDecoderKey(int i) {
        switch (i % 5) {
            case 0:
                return 34;
            case 1:
                return 28;
            case 2:
                return 18;
            case 3:
                return 8;
            case 4:
            default:
                return 66;
        }
    }
}
