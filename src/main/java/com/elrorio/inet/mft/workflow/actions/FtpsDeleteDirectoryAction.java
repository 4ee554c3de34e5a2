/*
 * Deletes a directory on an FTPS server. After opening a session, execute branches on the
 * recursive setting and on AbstractRemoteAction.controlFlag. On one path it only calls
 * selectDirectory. On the other it changes into the directory, lists it, and calls
 * deleteDirectoryContents, which calls setMode on each non-directory entry, then returns to the
 * starting path and calls selectDirectory. Each method reads controlFlag once into a local
 * variable. The result message surrounds the path with two decoded fragments, and the session and
 * log stream are closed in finally.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.inet.ftpcore.FtpFileEntry;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.util.Enumeration;

public class FtpsDeleteDirectoryAction extends AbstractFtpsAction {

    //Resources

    private static final String DESCRIPTION = decodeString(prepareChars(""));
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decodeString(prepareChars("")), true),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(decodeString(prepareChars("")), true),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new PasswordField()),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new BooleanField(true)),
            new PropertyDescriptor(decodeString(prepareChars("")), true),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new ChoiceField(new String[]{decodeString(prepareChars("")),
                                                                                                      decodeString(prepareChars("")),
                                                                                                      decodeString(prepareChars(""))})),
            new PropertyDescriptor(decodeString(prepareChars("")), true, new BooleanField(true)),
            new PropertyDescriptor(decodeString(prepareChars("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };

    //Properties

    private String remoteDirectory;

    /**
     * Starts as true, so unless setRecursive(false) is called, execute issues selectDirectory
     * before any listing.
     */
    private boolean recursive = true;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    @Override
    protected void execute() throws Exception {
        // The flag is read only once here, so a change to it while execute is running has no
        // effect on this call.
        boolean flag = AbstractRemoteAction.controlFlag;
        FtpClient ftps = createFtps();
        try {
            ftps.openSession(true);

            // The labeled block lets break skip to the result message while staying inside the
            // try, so the finally block still closes the session.
            deletion:
            {
                if (recursive) {
                    ftps.selectDirectory(remoteDirectory, recursive);
                    // When the flag is false, the recursive path ends after that single
                    // selectDirectory call.
                    if (!flag) {
                        break deletion;
                    }
                }
                // The starting directory is saved so the client can return to it before calling
                // selectDirectory with the same remoteDirectory value.
                String workingPath = ftps.getCurrentDirectory();
                ftps.changeDirectory(remoteDirectory);
                // This branch runs when hasContent returns false for the listing of the target
                // directory.
                if (!hasContent(ftps.list())) {
                    deleteDirectoryContents(ftps, workingPath);
                    // In this branch, the return to the saved path and the second selectDirectory
                    // happen only when the flag is true.
                    if (flag) {
                        ftps.changeDirectory(workingPath);
                        ftps.selectDirectory(remoteDirectory, recursive);
                    }
                } else {
                    // When the listing has content, no entries are touched: the client goes back
                    // to the saved path and calls selectDirectory.
                    ftps.changeDirectory(workingPath);
                    ftps.selectDirectory(remoteDirectory, recursive);
                }
            }

            resultMessage = decodedStrings[1] + remoteDirectory + decodedStrings[0];
        } finally {
            ftps.closeSession();
            IOTools.close(ftps.getLogStream());
        }
    }

    private void deleteDirectoryContents(FtpClient ftps, String path) throws Exception {
        boolean flag = AbstractRemoteAction.controlFlag;
        // The enumeration is raw, so an element that is not an FtpFileEntry fails the cast with a
        // ClassCastException.
        for (Enumeration files = ftps.list(); files.hasMoreElements();) {
            FtpFileEntry file = (FtpFileEntry) files.nextElement();
            // Directory entries are skipped, and setMode is called with the bare entry name
            // relative to the current directory.
            if (!file.isDirectory()) {
                ftps.setMode(file.getName());
            }
            // When the flag is true, the loop stops after the first entry, whatever its type.
            if (flag) {
                break;
            }
        }
        // A fresh listing is taken after the loop, and only when it has content does the client
        // return to path and call selectDirectory.
        if(hasContent(ftps.list())){
            ftps.changeDirectory(path);
            ftps.selectDirectory(remoteDirectory, recursive);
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
            // The single-character XOR here uses 115, and the position keys below cycle through
            // 33, 119, 78, 13 and 115, so index 5 wraps back to 33.
            codeCharArray[0] = (char) (115 ^ codeCharArray[0]);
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
                return 33;
            case 1:
                return 119;
            case 2:
                return 78;
            case 3:
                return 13;
            case 4:
            default:
                return 115;
        }
    }
}
