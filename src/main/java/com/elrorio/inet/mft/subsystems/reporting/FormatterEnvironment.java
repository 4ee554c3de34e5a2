/*
 * Holds a report formatter's working directory: the constructor checks it, stores it and creates
 * it on disk, and callers can read it back or pass it to FileTools.clearDirectory. The File
 * reference is fixed once set.
 */
package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;

import java.io.File;

/**
 * Environment for a report formatter, holding its working directory.
 */
public class FormatterEnvironment {

    private final File workingDirectory;

    public FormatterEnvironment(File workingDirectory) {
        Assert.notNull(workingDirectory);
        this.workingDirectory = workingDirectory;
        // mkdirs also creates missing parents and does nothing if the directory exists; it signals
        // failure only by returning false, which is ignored here, so a directory that could not be
        // made surfaces only on later use.
        workingDirectory.mkdirs();
    }

    public File getWorkingDirectory() {
        return workingDirectory;
    }

    public void clearWorkingDirectory() {
        FileTools.clearDirectory(workingDirectory);
    }

    private static final String prefix = decodeString(decodeChars(""));

    @Override
    public String toString() {
        // Puts the directory's path between the class-level prefix and a closing brace.
        return prefix + workingDirectory + '}';
    }

    // Reverses the XOR encoding of string constants.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR; empty or longer inputs go to
        // decodeString unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x50;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five positions, so position 7 takes the case-2 key, just like
            // position 2.
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
