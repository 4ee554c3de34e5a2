/*
 * A workflow action that works on a named file in a remote FTP directory. After opening a session,
 * execute changes into remoteDirectory only when it is a valid string. With regularExpression set,
 * fileName goes to processMatching; otherwise it is passed directly to setMode. Each branch sets
 * its own result message, and the finally block closes the session and then the log stream.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class FtpDeleteFileAction extends AbstractFtpAction {

    private static final String DESCRIPTION = decodeString(xorChars(""));
    /**
     * strings[0] and strings[1] wrap fileName for the direct setMode path, and strings[3] and
     * strings[2] wrap it for the pattern path.
     */
    private static final String[] strings = new String[]{
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))};
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decodeString(xorChars("")), true),
            new PropertyDescriptor(decodeString(xorChars("")), true, new IntegerField(21, 1, 65535,
            1)),
            new PropertyDescriptor(decodeString(xorChars("")), true),
            new PropertyDescriptor(decodeString(xorChars("")), true, new PasswordField()),
            new PropertyDescriptor(decodeString(xorChars("")), true, new BooleanField(true)),
            new PropertyDescriptor(decodeString(xorChars("")), true),
            new PropertyDescriptor(decodeString(xorChars("")), false),
            new PropertyDescriptor(decodeString(xorChars("")), true, new BooleanField
                    (false)),
            new PropertyDescriptor(decodeString(xorChars("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR};
    /**
     * These are null until set, and regularExpression starts as false, so without a setter call
     * the direct setMode path is taken.
     */
    private String fileName;
    private String remoteDirectory;
    private boolean regularExpression;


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
        return this.fileName;
    }


    public void setRegularExpression(boolean regularExpression) {
        this.regularExpression = regularExpression;
    }


    public boolean isRegularExpression() {
        return this.regularExpression;
    }


    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }


    public String getRemoteDirectory() {
        return this.remoteDirectory;
    }


    @Override
    protected void execute() throws Exception {
        FtpClient ftp = createFtp();
        try {
            ftp.openSession(true);
            // If remoteDirectory is null or fails StringTools.isValidString, the client stays in
            // the directory the session opened in.
            if (StringTools.isValidString(this.remoteDirectory)) {
                ftp.changeDirectory(this.remoteDirectory);
            }
            if (this.regularExpression) {
                // With the flag set, fileName is handed on as a pattern rather than a literal
                // name.
                ftp.processMatching(this.fileName);
                // The message is assigned before the early return, and the finally block still
                // closes the session after that return.
                this.resultMessage = (strings[3] + this.fileName + strings[2]);
                if (!AbstractRemoteAction.controlFlag) return;
            }
            ftp.setMode(this.fileName);
            // Set only after setMode returns, so a failure leaves any earlier message in place.
            this.resultMessage = (strings[0] + this.fileName + strings[1]);

        } finally {
            // Runs on every exit, including the early return and any exception from openSession or
            // changeDirectory.
            ftp.closeSession();
            IOTools.close(ftp.getLogStream());
        }
    }


    // First step of decoding an obfuscated string constant.
    private static char[] xorChars(String s) {
        // Only single-character input is changed here, and decodeString then XORs the array in
        // place.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xf;
        }
        return chars;
    }


    // Second step of decoding: XORs each char with a rotating key.
    private static String decodeString(char[] chars) {
        // The key repeats with period five. For example, index 5 gives 5 % 5 = 0 and so reuses the
        // first key, 32.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }


}
