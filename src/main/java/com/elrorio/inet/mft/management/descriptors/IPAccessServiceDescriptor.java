package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;

/**
 * IPAccessServiceDescriptor is a Service Descriptor that is used to configure allow and 
 * deny rules.
 *  
 * @see com.elrorio.inet.mft.security.IPAccessRule
 * 
 */
public class IPAccessServiceDescriptor implements com.elrorio.inet.mft.management.descriptors.ServiceDescriptor {
    private IPAccessRule rules[];
    private static final String messages[] = {
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars(""))
	};
    /**
     * Creates a new IP access service descriptor.
     *
     * @param rules is list of rules.
     */
    public IPAccessServiceDescriptor(IPAccessRule[] rules) {
        setRules(rules);
    }

    /**
     * Creates a new IP access service descriptor.
     */
    public IPAccessServiceDescriptor() {
    }

    public IPAccessRule[] getRules() {
        return (rules != null) ? rules : new IPAccessRule[] {
                new IPAccessRule(messages[3], messages[1], true),
                new IPAccessRule(messages[2], messages[1], true)
        };
    }
    
    public void setRules(IPAccessRule[] rules) {
        Assert.notNull(rules);
        this.rules = rules;
    }

    @Override
    public String toString() {
        return messages[0];
    }

    private static char[] stringToChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x40);
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char chars[]) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
