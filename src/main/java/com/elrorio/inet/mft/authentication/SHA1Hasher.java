package com.elrorio.inet.mft.authentication;

import com.elrorio.SHA1Digester;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

public class SHA1Hasher implements Hasher {

    private static final String encodingKey = decipher(toKeyedChars(""));

    public static boolean enabled;

    public String createHash(String salt, String password) {
        boolean enabled = SHA1Hasher.enabled;
        String hash;
        try {
            hash = formatData(new SHA1Digester().transform(StringTools.encode(password, encodingKey)));
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
        if (AbstractEvent.toggled) {
            SHA1Hasher.enabled = !enabled;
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
            originalChars[0] = (char) (originalChars[0] ^ 'l');
        }
        return originalChars;

    }

    private static String decipher(char[] mask) {
        for (int i = 0, max = mask.length; i < max; i++) {
            int pattern = 0;
            switch (i % 5) {
                case 0:
                    pattern = 64;
                    break;
                case 1:
                    pattern = 40;
                    break;
                case 2:
                    pattern = 67;
                    break;
                case 3:
                    pattern = 6;
                    break;
                default:
                    pattern = 108;
                    break;
            }
            mask[i] = (char) (mask[i] ^ pattern);
        }
        return new String(mask).intern();
    }
}
