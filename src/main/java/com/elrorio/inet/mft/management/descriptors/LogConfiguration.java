/*
 * Carries one verbose logging flag, which is false after the no-argument constructor. The copy
 * constructor takes the flag from another configuration. The map constructor starts from that copy
 * and overrides the flag only when the map holds a Boolean under the VERBOSE key. A null map or a
 * missing key leaves the copied value as it was.
 */
package com.elrorio.inet.mft.management.descriptors;

import java.util.Map;

public class LogConfiguration implements Configuration {
    public static final String VERBOSE = decodeString(
            stringToChars("")
    );
    private boolean verbose;

    public LogConfiguration(boolean verbose) {
        setVerbose(verbose);
    }

    public LogConfiguration(LogConfiguration configuration) {
        this(configuration.getVerbose());
    }

    public LogConfiguration(LogConfiguration configuration, Map map) {
        // A null configuration throws NullPointerException here, before the map is checked.
        this(configuration);
        if (map == null) {
            return;
        }
        // A non-Boolean value under this key throws ClassCastException. A Boolean is unboxed when
        // it is passed to setVerbose.
        Boolean verboseX = (Boolean)map.get(VERBOSE);
        if (verboseX != null) {
            setVerbose(verboseX);
        }
    }

    public LogConfiguration() {
    }

    public boolean getVerbose() {
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    private static char[] stringToChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x7d);
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char chars[]) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
