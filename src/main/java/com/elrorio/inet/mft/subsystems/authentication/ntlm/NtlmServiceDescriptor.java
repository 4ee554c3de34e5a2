/*
 * Stores the settings for an NTLM authentication service: SMB host, Windows domain and an optional
 * account template name. The setters validate host and domain with Assert.isValidString, but
 * accept any template value, including null. The strings table feeds only toString and is filled
 * at class load through prepare and decode.
 */
package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.util.Assert;

public class NtlmServiceDescriptor implements AuthenticationServiceDescriptor {
    private String host;
    private String windowsDomain;
    private String accountTemplate;
    public static int controlFlag;
    public static int revision;
    private static final String[] strings = {decode(prepare("")), decode(prepare("")),
            decode(prepare(""))};

    /**
     * Runs through the setters, so host and domain are validated as they are set.
     */
    public NtlmServiceDescriptor(String host, String windowsDomain, String accountTemplate) {
        setHost(host);
        setWindowsDomain(windowsDomain);
        setAccountTemplate(accountTemplate);
    }

    /**
     * Leaves every field null with no validation, so the getters can return null until the setters
     * are called.
     */
    public NtlmServiceDescriptor() {
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public String getWindowsDomain() {
        return windowsDomain;
    }

    public void setWindowsDomain(String windowsDomain) {
        Assert.isValidString(windowsDomain);
        this.windowsDomain = windowsDomain;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        // Null is accepted; the panel builds a descriptor with a null template when account
        // creation is unticked or no template is selected.
        this.accountTemplate = accountTemplate;
    }

    @Override
    public String toString() {
        // Each value is printed inside quotes after its label, and null fields appear as "null".
        return strings[1] + host + '\'' + strings[0] + windowsDomain + '\'' + strings[2] + accountTemplate + '\'';
    }

    private static char[] prepare(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            // XOR with 31 applies only when the input has exactly one character.
            chars[0] ^= 31;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed with one of five keys, chosen by its index mod 5, before the
        // result is interned.
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char aChar = chars[i];
            final int j = i % 5;
            final char c;
            switch (j) {
            case 0:
                c = 94;
                break;
            case 1:
                c = 85;
                break;
            case 2:
                c = 69;
                break;
            case 3:
                c = 35;
                break;
            default:
                c = 31;
                break;
            }
            chars[i] = (char)(aChar ^ c);
        }
        return new String(chars).intern();
    }
}
