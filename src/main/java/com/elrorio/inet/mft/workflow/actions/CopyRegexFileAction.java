/*
 * Supplies the copy step for AbstractRegexFileAction. performAction receives the files and target
 * directory passed in by its caller, copies them with FileManager.copyFiles2, and builds a result
 * message that lists their paths. The description and message pieces are built in the static
 * initializer through toXorChars and xorDecode.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileManager;

import java.io.File;

public class CopyRegexFileAction extends AbstractRegexFileAction {

    private static final String DESCRIPTION;

    private static final String[] encodedStrings;

    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    protected void performAction(File[] files, File directory) throws Exception {
        FileManager fileManager = new FileManager();
        fileManager.copyFiles2(files, directory);
        // The message is ordered encodedStrings[2], then the joined paths, then encodedStrings[0].
        // encodedStrings[1] goes to getFilePathes as its second argument.
        resultMessage = encodedStrings[2] + getFilePathes(files, encodedStrings[1]) + encodedStrings[0];
    }


    static {
        DESCRIPTION = CopyRegexFileAction.xorDecode(CopyRegexFileAction.toXorChars(""));
        encodedStrings = new String[]{
                CopyRegexFileAction.xorDecode(CopyRegexFileAction.toXorChars("")),
                CopyRegexFileAction.xorDecode(CopyRegexFileAction.toXorChars("")),
                CopyRegexFileAction.xorDecode(CopyRegexFileAction.toXorChars(""))
        };
    }

    /**
     * Only a one-character input has its character XORed with 86.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 86;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5 (96, 81, 36, 78, 86); index 2
     * uses 36. Returns the interned string.
     */
    private static String xorDecode(char[] chars) {
        int i = 0, len = chars.length;
        for (; i < len; ++i) {
            chars[i] ^= i % 5 == 0 ? 96 : i % 5 == 1 ? 81 : i % 5 == 2 ? 36 : i % 5 == 3 ? 78 : 86;
        }
        return new String(chars).intern();
    }
}
