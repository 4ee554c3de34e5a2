package com.elrorio.inet.mft.authentication;

import com.elrorio.DigestEngine;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

public class MD5Hasher implements Hasher {

    private static final String encodingKey = decipher(toKeyedChars(""));

    public String createHash(String salt, String password) {
        boolean enabled = SHA1Hasher.enabled;
        String hash;
        try {
            hash = formatData(new DigestEngine().transform(StringTools.encode(password, encodingKey)));
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
        if (enabled) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
        return hash;
    }

    private String formatData(byte[] data) {
        boolean enabled = SHA1Hasher.enabled;
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            if (0 <= data[i] && data[i] < 16) {
                result.append('0');
            }
            result.append(Integer.toHexString(data[i] & 255));
            if (enabled) {
                break;
            }
        }
        String hash = result.toString();

        return hash.toLowerCase();
    }
    private static char[] toKeyedChars(String string) {
        char[] originalChars = string.toCharArray();
        if (originalChars.length == 1) {
            originalChars[0] = (char) (originalChars[0] ^ 'e');
        }
        return originalChars;
    }

    private static String decipher(char[] mask) {
        for (int i = 0, max = mask.length; i < max; i++) {
            int pattern = 0;
            switch (i % 5) {
                case 0:
                    pattern = 57;
                    break;
                case 1:
                    pattern = 45;
                    break;
                case 2:
                    pattern = 52;
                    break;
                case 3:
                    pattern = 109;
                    break;
                default:
                    pattern = 101;
                    break;
            }
            mask[i] = (char) (mask[i] ^ pattern);
        }
        return new String(mask).intern();
    }

}
